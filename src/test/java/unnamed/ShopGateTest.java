package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class ShopGateTest {
    @Test
    public void theCrystalShopStaysClosedBelowLevel10() throws Exception {
        Wire.Recorder sent = Wire.enter();
        Wire.receive(3031, new Animation[] {new ByteArg(5), new ByteArg(9)});
        ShopTest.openCrystalShop();
        Wire.frames(5);
        assertNull(sent.last(1508));
        assertTrue(ScreenManager.getInstance().findScreen(7) == null);
    }
}
