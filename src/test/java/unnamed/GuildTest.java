package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class GuildTest {
    @Test
    public void withoutAGuildTheGuildListOpensAndAnInvitationIsAccepted() throws Exception {
        Wire.Recorder sent = Wire.enter();
        // Main menu: 社交 (row 4), 帮派 (row 5: a popup menu takes '5' as OK, '6' picks row 5):
        // with no guild rank, the guild list page 179.
        Wire.press(Wire.OK);
        Wire.digit(4);
        Wire.digit(6);
        assertEquals(2, sent.last(1608).getInt(1));
        assertEquals(179000, sent.last(1608).getInt(2));
        // A guild's invitation (kind 25): OK joins it.
        Wire.receive(3050, new Animation[] {new ByteArg(25), new IntArg(300), new StringArg("青龙帮"), new StringArg("邀请你加入帮派"), new ByteArg(0)});
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        assertEquals(30, sent.last(1107).getInt(1));
        assertEquals(300, sent.last(1107).getInt(2));
    }
}
