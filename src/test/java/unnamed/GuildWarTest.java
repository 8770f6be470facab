package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class GuildWarTest {
    @Test
    public void aGuildWarIsDeclaredAndTheCityInformationAsked() throws Exception {
        Wire.Recorder sent = Wire.enter();
        // Main menu: 竞技 (row 6), 帮派战争 (row 6: a popup menu takes '5' as OK, so '7' picks
        // row 6), 帮派宣战 (1).
        Wire.press(Wire.OK);
        Wire.digit(6);
        Wire.digit(7);
        Wire.digit(1);
        Network2 declare = sent.last(1608);
        assertEquals(193099, declare.getInt(2));
        assertEquals(1, declare.getInt(3));
        assertEquals(7, declare.getInt(4));
        // 城市信息 (row 7) of the same menu.
        Wire.press(Wire.OK);
        Wire.digit(6);
        Wire.digit(8);
        assertEquals(193000, sent.last(1608).getInt(2));
    }
}
