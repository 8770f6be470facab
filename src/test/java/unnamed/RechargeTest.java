package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class RechargeTest {
    @Test
    public void theRechargePageOpensFromTheShopAndAsksForTheSmsChannels() throws Exception {
        Wire.Recorder sent = Wire.enter();
        Wire.menu("\u5546\u5e97", "\u5151\u6362");
        GameScreen page = Phone.waitFor(78);
        // The SMS row asks the server for its channels before anything can be sent.
        Wire.take((ListWidget) page.getWidget(78004), "\u77ed\u4fe1\u5145\u503c");
        assertEquals(50, ((Animation) sent.last(1511).items.elementAt(1)).getValue());
    }
}
