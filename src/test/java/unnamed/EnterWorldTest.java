package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class EnterWorldTest {
    @Test
    public void keyZeroOnARoleEntersTheWorld() throws Exception {
        Wire.serve();
        Wire.begin();
        Wire.press(Wire.OK);
        Phone.waitFor(10);
        Wire.press(Wire.OK);
        for (int i = 0; i < 100 && Phone.waitFor(10).getCurrentId() != 10024; i++)
            Wire.frames(1);
        Wire.press(Wire.OK);
        Phone.waitFor(28);
        Wire.press(Wire.OK);
        Phone.waitFor(10);
        Wire.press(Wire.OK);
        Wire.type("walker", null);
        Wire.press(Wire.LEFT_SOFT);
        for (int i = 0; i < 100 && ((Animation[]) ChatPanel.getInstance().petList.elementAt(0))[2].getValue() == 0; i++)
            Wire.frames(1);
        // "0键登入游戏": the socket opens, the map arrives and the loading tip gives way to the map.
        Wire.digit(0);
        Phone.waitFor(3);
        assertEquals("walker", GameState.player.getName());
        assertEquals(100, MainCanvas.targetProgress);
    }
}
