package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class NpcShopTest {
    @Test
    public void aShopkeeperListsHisGoodsAndSellsTheAmountKeyedIn() throws Exception {
        Wire.Recorder sent = Wire.enter();
        Wire.press(Wire.BACK);
        // A shopkeeper (3008, status 1 = shop) beside the player: OK lists him, OK again opens his shop.
        Animation[] npc = Wire.unit("IHHIHISIIIIIIH", 0, "", 0, 0, new int[] {0, 1, 2, 3, 4, 6, 13},
                new Object[] {new Integer(55), new Integer(9), new Integer(8), new Integer(300100), new Integer(1), "shop", new Integer(2)});
        Animation[] values = new Animation[18];
        System.arraycopy(new Animation[] {new IntArg(55), new IntArg(300100), new ByteArg(9), new ByteArg(8)}, 0, values, 0, 4);
        System.arraycopy(npc, 6, values, 4, 14);
        Wire.receive(3008, values);
        Wire.frames(5);
        Wire.press(Wire.OK);
        Wire.press(Wire.OK);
        Phone.waitFor(7);
        assertEquals(55, sent.last(7).getInt(1));
        Wire.receive(3030, InventoryTest.items(3));
        ShopTest.buy(3);
        Network2 bought = sent.last(1);
        assertEquals(55, bought.getInt(1));
        assertEquals(100101, bought.getInt(2));
        assertEquals(3, bought.getInt(3));
    }
}
