package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class EnterWorldTest {
    @Test
    public void keyZeroOnARoleEntersTheWorld() throws Exception {
        // The guest trial's new role "hero", made as in CreateRoleTest, is on the role list.
        new CreateRoleTest().aNamedRoleIsCreatedInAFreeRow();
        // "0键登入游戏": the socket opens, the map arrives and the loading tip gives way to the map.
        Wire.digit(0);
        Phone.waitFor(3);
        assertEquals("hero", GameState.player.getName());
        assertEquals(100, MainCanvas.targetProgress);
    }
}
