package unnamed;

import static org.junit.Assert.assertEquals;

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
    }
}
