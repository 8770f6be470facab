package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class EnterWorldStoryTest {
    @Test
    public void aStoryHoldsTheQuitNoticeUntilItIsSkipped() throws Exception {
        Wire.begin();
        Wire.Recorder recorder = Wire.record();
        Wire.map();
        // A title, then two lines of story.
        Wire.receive(3023, new DataValue[] {new StringArg("维护公告"), new StringArg("很久以前"), new StringArg("有一座山")});
        Wire.receive(3004, new DataValue[0]);
        // The notice 117 comes over the story scroll 116, both over the map.
        Phone.waitFor(117);
        Wire.press(Wire.BACK);
        Phone.waitFor(116);
        Wire.frames(5);
        // 1529 is not sent before the skip.
        assertNull(recorder.last(1529));
        // "跳过": the scroll closes and the quit notice 1529 goes out once.
        Wire.press(Wire.OK);
        Phone.waitFor(3);
        assertNotNull(recorder.last(1529));
        // 1303 goes out along with the quit notice.
        assertNotNull(recorder.last(1303));
    }
}
