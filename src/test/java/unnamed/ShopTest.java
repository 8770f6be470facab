package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class ShopTest {
    /** Main menu row 7 (shop), its first entry: the crystal shop. */
    static void openCrystalShop() throws Exception {
        Wire.press(Wire.OK);
        Wire.digit(7);
        Wire.digit(1);
    }

    /** OK on the first item, its first entry "购买", then the amount keyed in and confirmed. */
    static void buy(int amount) throws Exception {
        Wire.press(Wire.OK);
        Wire.press(Wire.OK);
        Wire.digit(amount);
        Wire.press(Wire.LEFT_SOFT);
    }

    /**
     * 3031 kind 17 sets the crystal count a purchase is checked against; the short cast keeps only
     * n's low 16 bits.
     */
    static void crystal(int n) throws Exception {
        Wire.receive(3031, new DataValue[] {new ByteArg(17), new ShortValue((short) n)});
    }

    @Test
    public void theCrystalShopSellsForCrystalAndSendsAShortBuyerToRecharge() throws Exception {
        Wire.Recorder sent = Wire.enter();
        openCrystalShop();
        Phone.waitFor(7);
        assertEquals(5, sent.last(1508).getInt(1));
        Wire.receive(3030, InventoryTest.items(3));
        crystal(100);
        buy(2);
        Messenger bought = sent.last(1508);
        assertEquals(3, bought.getInt(1));
        assertEquals(100101, bought.getInt(3));
        assertEquals(2, bought.getInt(4));
        // Short of crystal: nothing is bought, and "是否进入充值界面" leads to the recharge screen.
        crystal(0);
        buy(1);
        Wire.press(Wire.OK);
        Phone.waitFor(78);
        // The last 1508 is still the first purchase, so the purchase with 0 crystal sent nothing.
        assertEquals(bought, sent.last(1508));
    }
}
