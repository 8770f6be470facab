package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class CharacterExtrasTest {
    @Test
    public void theAchievementsOfTheOwnRoleAreAskedFor() throws Exception {
        Wire.Recorder sent = Wire.enter();
        Wire.menu("\u4eba\u7269", "\u4eba\u7269\u6210\u5c31");
        Network2 asked = sent.last(1609);
        assertEquals(1, ((Animation) asked.items.elementAt(1)).getValue());
        assertEquals(7, ((Animation) asked.items.elementAt(2)).getValue());
        // The skill page 187 turns its pages with # and * (its label's code) and closes with the back key.
        Wire.receive(3000, new Animation[] {new IntArg(187)}, server.GameServer.layout(187));
        Phone.waitFor(187);
        ServerPageTest.rows(187, "", 0, new String[] {"x"});
        Wire.press(Wire.POUND);
        assertEquals(187004, sent.last(1608).getInt(2));
        Wire.press(Wire.BACK);
        assertNull(ScreenManager.getInstance().findScreen(187));
    }
}
