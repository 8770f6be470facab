/*
 * Sends a 3020 list with one server, id 5, whose line list (screen 28) then shows three rows after
 * OK on screen 10. The test checks that picking the second row sends 1702 carrying server 5 and
 * line index 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class ServerLineTest {
    @Test
    public void aServerOfSeveralLinesAsksForTheLine() throws Exception {
        Wire.begin();
        Wire.Recorder recorder = Wire.record();
        Wire.receive(3020, new DataValue[] {new ByteArg(1), new IntArg(5), new StringArg("二区"), new ByteArg(0), new ByteArg(3)});
        Phone.waitFor(10);
        Wire.press(Wire.OK);
        GameScreen lines = Phone.waitFor(28);
        assertEquals(3, ((ListWidget) lines.getWidget(28001)).getItemCount());
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        // 1702(0, server, line): the second line of server 5.
        Messenger enter = recorder.last(1702);
        assertEquals(5, enter.getInt(2));
        assertEquals(1, enter.getInt(3));
    }
}
