package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class RechargeTest {
    @Test
    public void anSmsRechargeGoesThroughThePaymentSenderAndStaysUnpaid() throws Exception {
        Wire.Recorder sent = Wire.enter();
        Wire.menu("\u5546\u5e97", "\u5151\u6362");
        GameScreen page = Phone.waitFor(78);
        // Down past the list's last row keeps the focus there: the card and SMS fields it hides take none.
        ((ListWidget) page.getWidget(78004)).setSelectedIndex(5);
        Wire.press(Wire.DOWN);
        assertEquals(78004, page.getCurrentId());
        // The SMS row asks the server for its channels before anything can be sent.
        Wire.take((ListWidget) page.getWidget(78004), "\u77ed\u4fe1\u5145\u503c");
        // 1511 with 50 at index 1 asks for the SMS channels.
        assertEquals(50, ((DataValue) sent.last(1511).items.elementAt(1)).getValue());
        // The channels switch the page to the SMS method, its amount and tip from the first one.
        Wire.receive(3061, new DataValue[] {new StringArg("1\u5143"), new StringArg("tip"), new StringArg("10660001"), new StringArg("CZ1")});
        // Slot 0 holds 5, the SMS method.
        assertEquals(5, page.getSlot(0).getValue());
        assertEquals("1\u5143", ((Label) page.getWidget(78017)).text);
        // Down to the confirm button, OK, then OK on the question: the SMS stand-in answers unpaid.
        Wire.press(Wire.DOWN);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Phone.waitFor(1);
        // The left soft key answers yes to the question on screen 1.
        Wire.press(Wire.LEFT_SOFT);
        GameScreen notice = Phone.waitFor(50);
        assertEquals("\u53d1\u9001\u5931\u8d25", ((Label) notice.getWidget(50001)).text);
    }
}
