package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class ServerPageTest {
    @Test
    public void aServerPageTurnsItsPagesWithinItsCount() throws Exception {
        Wire.Recorder recorder = WalkTest.onMap();
        // A page of the server-driven kind (tag -26858), then its counter.
        Wire.receive(3000, new Animation[] {new IntArg(148)}, WorldMapTest.layout(148));
        GameScreen page = Phone.waitFor(148);
        Wire.receive(3017, new Animation[] {new IntArg(148), new StringArg("1/2")});
        assertEquals("1/2", page.pageInfo);
        // # asks for the next page and sends the current one; * on the first page only says so.
        Wire.press(Wire.POUND);
        Network2 next = recorder.last(1608);
        assertEquals(148004, next.getInt(2));
        assertEquals(1, next.getInt(3));
        recorder.sent.removeAllElements();
        Wire.press(Wire.STAR);
        assertNull(recorder.last(1608));
        assertEquals(50, ScreenManager.getInstance().getTopScreenId());
        // On the last page # goes no further.
        Wire.receive(3017, new Animation[] {new IntArg(148), new StringArg("2/2")});
        Wire.press(Wire.POUND);
        Wire.press(Wire.POUND);
        assertNull(recorder.last(1608));
    }
}
