package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class EnterWorldTest {
    @Test
    public void keyZeroOnARoleEntersTheWorld() throws Exception {
        // The guest trial's new role "hero", made as in CreateRoleTest, is on the role list.
        new CreateRoleTest().aNamedRoleIsCreatedInAFreeRow();
        // "0键登入游戏": the socket opens, the map arrives and the loading tip gives way to the map;
        // on this first entry the notice 117 and the story 116 ("跳过") come over it.
        Wire.digit(0);
        Phone.waitFor(117);
        Wire.press(Wire.BACK);
        Phone.waitFor(116);
        Wire.press(Wire.OK);
        Phone.waitFor(3);
        assertEquals("hero", GameState.player.getName());
        // The loading progress is complete.
        assertEquals(100, MainCanvas.targetProgress);
        // The map's images are there (blank art): the name plate 2170000.png.
        assertNotNull(WorldCanvas.splashImage);
    }
}
