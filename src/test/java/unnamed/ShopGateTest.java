/*
 * Checks that packet 3031 with value 9 at index 5 keeps the crystal shop from opening and sending
 * 1508, and that the same packet with 10 opens screen 7.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class ShopGateTest {
    @Test
    public void theCrystalShopStaysClosedBelowLevel10AndOpensAtIt() throws Exception {
        Wire.Recorder sent = Wire.enter();
        Wire.receive(3031, new DataValue[] {new ByteArg(5), new ByteArg(9)});
        ShopTest.openCrystalShop();
        // Waits five loop turns so that a late screen or packet would appear before the checks.
        Wire.frames(5);
        // The recorder keeps everything sent since enter(), so null means no 1508 packet went out
        // at all.
        assertNull(sent.last(1508));
        assertTrue(ScreenManager.getInstance().findScreen(7) == null);
        // A won battle's level-up (3031 5) opens it.
        Wire.press(Wire.BACK);
        Wire.receive(3031, new DataValue[] {new ByteArg(5), new ByteArg(10)});
        ShopTest.openCrystalShop();
        Phone.waitFor(7);
        assertEquals(5, sent.last(1508).getInt(1));
    }
}
