package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

@RunWith(Phone.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamTest {
    /**
     * Static, so that the recorder from the first method serves the later ones; only the first
     * method calls enter().
     */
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
        Wire.receive(3050, new DataValue[] {new ByteArg(7), new IntArg(20), new StringArg("bob"), new StringArg("邀请你加入队伍"), new ByteArg(0)});
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        assertEquals(3, sent.last(1023).getInt(1));
        assertEquals(20, sent.last(1023).getInt(2));
    }

    @Test
    public void theLeaderLeavesTheTeamOnlyAfterConfirming() throws Exception {
        // The team: hero (7) leads, bob (20) follows.
        Wire.receive(3051, new DataValue[] {new IntArg(7), new IntArg(7), new StringArg("hero"), new IntArg(20), new StringArg("bob")});
        assertEquals(1, Dispatcher.getTeamRole());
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
        Messenger leave = sent.last(1023);
        assertEquals(11, leave.getInt(1));
        assertEquals(7, leave.getInt(2));
        // 队员位置 lists the team's members around, not amy.
        Wire.other(30, "amy", 9, 8);
        // take finds the row by its text from GameConstants, so this does not depend on the row's
        // place in the menu.
        Wire.take(team(), GameConstants.messageTexts[99]);
        // amy stands near the player but is in no team, so only bob is listed.
        assertEquals("[bob]", java.util.Arrays.asList(((ListWidget) Wire.shown(28).getWidget(28001)).getItems()).toString());
        Wire.press(Wire.BACK);
    }

    /** Main menu: 社交, 队伍: the team menu, on top. */
    private static ListWidget team() throws Exception {
        Wire.press(Wire.OK);
        Wire.take((ListWidget) WorldCanvas.getInstance().getWidget(3001), "\u793e\u4ea4");
        Wire.take((ListWidget) Wire.shown(28).getWidget(28001), "\u961f\u4f0d");
        return (ListWidget) ScreenManager.getInstance().findScreen(ScreenManager.getInstance().getTopScreenId()).getWidget(28001);
    }

    @Test
    public void theTeamListJoinsAndAMemberSeesTheTeamAndLeaves() throws Exception {
        // Out of a team, 队伍's second row asks for the teams nearby (82); OK on bob's row joins his.
        Wire.receive(3051, new DataValue[] {new IntArg(0)});
        Wire.take(team(), GameConstants.mainMenuLabels[59]);
        assertEquals(50, sent.last(1023).getInt(1));
        // 3018 fills list 82006 with bob's row; its 20 is the team's id, sent back as 1023's
        // second value on OK.
        Wire.receive(3018, new DataValue[] {new IntArg(82006), new StringArg(""), new StringArg("bob 1/5"), new IntArg(0), new IntArg(20), new IntArg(0),
                new IntArg(0)});
        Wire.press(Wire.OK);
        assertEquals(3, sent.last(1023).getInt(1));
        assertEquals(20, sent.last(1023).getInt(2));
        // In bob's team: 查看队员 (80) lists both, BACK closes it; 离开队伍, once confirmed, leaves.
        Wire.receive(3051, new DataValue[] {new IntArg(20), new IntArg(20), new StringArg("bob"), new IntArg(7), new StringArg("hero")});
        Wire.take(team(), GameConstants.menuLabels[122]);
        // Two members, bob and hero, as in the 3051 above.
        assertEquals(2, ((ItemList) Phone.waitFor(80).getWidget(80003)).getItemCount());
        // DOWN steps on hero's row; the left soft key's options send the first one for him.
        Wire.press(Wire.DOWN);
        Wire.press(Wire.LEFT_SOFT);
        Wire.shown(28);
        Wire.press(Wire.OK);
        assertEquals(20, sent.last(1023).getInt(1));
        assertEquals(7, sent.last(1023).getInt(2));
        Wire.press(Wire.BACK);
        assertNull(ScreenManager.getInstance().findScreen(80));
        Wire.take(team(), GameConstants.mainMenuLabels[63]);
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        assertEquals(11, sent.last(1023).getInt(1));
        assertNull(ScreenManager.getInstance().findScreen(81));
    }

    @Test
    public void theTeamsLootIsSharedAndItsTitleProposed() throws Exception {
        // The loot page 97 with its one item: OK shares it at once (1171: one item).
        StorageTest.open(97);
        Wire.receive(3018, new DataValue[] {new IntArg(97005), new StringArg(""), new StringArg("\u517d\u76ae"), new IntArg(0), new IntArg(5),
                new IntArg(0), new IntArg(0)});
        Wire.press(Wire.OK);
        // The share may go some turns after OK, so up to 50 turns are waited for 1171.
        for (int i = 0; i < 50 && sent.last(1171) == null; i++)
            Wire.frames(1);
        // 1171's values: the count 1, then the item's id 5 from the 3018 row.
        assertEquals(1, sent.last(1171).getInt(2));
        assertEquals(5, sent.last(1171).getInt(3));
        // The title page 119 of a team of two: the suffix 姐妹 picked from its list, 确定 sends the prefix, 双 and it.
        StorageTest.open(119);
        Wire.press(Wire.OK);
        // The prefix goes in through the phone's text box, which has a single field here, so no
        // second text is given.
        Wire.type("\u6c5f\u5357", null);
        // UP from 确定 goes back to the prefix (not into the suffix list).
        Wire.press(Wire.DOWN);
        Wire.press(Wire.UP);
        assertEquals(119002, Wire.shown(119).current.id);
        Wire.press(Wire.RIGHT);
        Wire.press(Wire.OK);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Wire.press(Wire.OK);
        Messenger title = sent.last(1178);
        assertEquals("\u6c5f\u5357", title.getString(2));
        assertEquals("\u53cc", title.getString(3));
        assertEquals("\u59d0\u59b9", title.getString(4));
    }
}
