package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class NpcShopTest {
    @Test
    public void aShopkeeperListsHisGoodsAndSellsTheAmountKeyedIn() throws Exception {
        Wire.Recorder sent = Wire.enter();
        Wire.press(Wire.BACK);
        // A shopkeeper (3008, status 1 = shop) beside the player: OK lists him, OK again opens his shop.
        DataValue[] npc = Wire.unit("IHHIHISIIIIIIH", 0, "", 0, 0, new int[] {0, 1, 2, 3, 4, 6, 13},
                new Object[] {new Integer(55), new Integer(9), new Integer(8), new Integer(300100), new Integer(1), "shop", new Integer(2)});
        DataValue[] values = new DataValue[18];
        System.arraycopy(new DataValue[] {new IntArg(55), new IntArg(300100), new ByteArg(9), new ByteArg(8)}, 0, values, 0, 4);
        // The four header values come first, then 14 attributes from index 6 of the unit: 4 + 14 =
        // 18.
        System.arraycopy(npc, 6, values, 4, 14);
        Wire.receive(3008, values);
        // Five frames let the map place the unit before OK lists what is around.
        Wire.frames(5);
        Wire.press(Wire.OK);
        Wire.press(Wire.OK);
        Phone.waitFor(7);
        // 7 names the shopkeeper, 55.
        assertEquals(55, sent.last(7).getInt(1));
        GameScreen shop = ScreenManager.getInstance().findScreen(7);
        Wire.receive(3030, InventoryTest.items(3));
        // The header shows the money and the price of the item under the cursor.
        assertEquals("\u94f6\u4e24\uff1a0", ((Label) shop.getWidget(7001)).getText());
        assertEquals("\u4ef7\u683c\uff1a50\u94f6\u4e24", ((Label) shop.getWidget(7031)).getText());
        // "详细" shows the item's detail and uses nothing.
        Wire.press(Wire.OK);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        assertNull(sent.last(3));
        // A tip panel taller than one pixel holds the detail.
        assertTrue(HudPanel.getInstance().tipPanel.height > 1);
        ShopTest.buy(3);
        Messenger bought = sent.last(1);
        assertEquals(55, bought.getInt(1));
        // 100101 is the item's second id, not 31; 3 is the amount ShopTest.buy keys in.
        assertEquals(100101, bought.getInt(2));
        assertEquals(3, bought.getInt(3));
        // The sell list (出售) is the bag as it is now.
        Wire.press(Wire.UP);
        Wire.press(Wire.RIGHT);
        Wire.press(Wire.OK);
        Wire.receive(3030, InventoryTest.items(0));
        assertEquals("a x2", ((Label) shop.getWidget(7029)).getText());
        // OK on a button (出售, focused) opens no item menu, which showMenu places on the grid only (it threw).
        Dispatcher.getInstance().onSelect(shop);
    }
}
