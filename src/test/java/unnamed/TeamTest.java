package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

@RunWith(Phone.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamTest {
    private static Wire.Recorder sent;

    @Test
    public void aTeamIsCreatedAPlayerInvitedAndAnInvitationAccepted() throws Exception {
        sent = Wire.enter();
        // Main menu: 社交 (row 4), 队伍 (1); outside a team its first row creates one.
        Wire.press(Wire.OK);
        Wire.digit(4);
        Wire.digit(1);
        Wire.digit(1);
        assertEquals(1, sent.last(1023).getInt(1));
        // bob's player panel, row 5 (组队), invites him.
        Wire.other(20, "bob", 8, 8);
        Wire.press(Wire.OK);
        Wire.press(Wire.OK);
        Wire.digit(5);
        assertEquals(2, sent.last(1023).getInt(1));
        assertEquals(20, sent.last(1023).getInt(2));
        // bob's invitation shows the team panel; OK joins.
        Wire.receive(3050, new Animation[] {new ByteArg(7), new IntArg(20), new StringArg("bob"), new StringArg("邀请你加入队伍"), new ByteArg(0)});
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        assertEquals(3, sent.last(1023).getInt(1));
        assertEquals(20, sent.last(1023).getInt(2));
    }

    @Test
    public void theLeaderLeavesTheTeamOnlyAfterConfirming() throws Exception {
        // The team: hero (7) leads, bob (20) follows.
        Wire.receive(3051, new Animation[] {new IntArg(7), new IntArg(7), new StringArg("hero"), new IntArg(20), new StringArg("bob")});
        assertEquals(1, LoginInfo.getBattleCount());
        // BACK closes bob's player panel; 社交, 队伍, then the leader's row 5 (离开队伍; '6' in a popup menu) asks first.
        Wire.press(Wire.BACK);
        Wire.press(Wire.OK);
        Wire.digit(4);
        Wire.digit(1);
        Wire.digit(6);
        Phone.waitFor(1);
        // Nothing leaves before the answer: the last team packet is still the accepted invitation.
        assertEquals(3, sent.last(1023).getInt(1));
        Wire.press(Wire.OK);
        Network2 leave = sent.last(1023);
        assertEquals(11, leave.getInt(1));
        assertEquals(7, leave.getInt(2));
    }
}
