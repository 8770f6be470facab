package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class FriendsTest {
    @Test
    public void friendsAreListedAddedFromThePlayerPanelAndAccepted() throws Exception {
        Wire.Recorder sent = Wire.enter();
        // Main menu: 社交 (row 4), 交友 (3), 正式好友 (4) -> the friend list 12 and its request.
        Wire.press(Wire.OK);
        Wire.digit(4);
        Wire.digit(3);
        Wire.digit(4);
        Phone.waitFor(12);
        // 1019(1) asks for the friend list.
        assertEquals(1, sent.last(1019).getInt(1));
        // The answer lists the friends; 确定 on one offers 私聊 / 删除好友, and 删除好友 asks the server.
        Wire.receive(3018, new DataValue[] {new IntArg(12010), new StringArg(""), new StringArg("bob"), new IntArg(0), new IntArg(20), new IntArg(0), new IntArg(0)});
        Wire.press(Wire.LEFT_SOFT);
        Wire.take((ListWidget) Wire.shown(28).getWidget(28001), "\u5220\u9664\u597d\u53cb");
        // 1019(3) deletes, with the friend's id and name.
        assertEquals(3, sent.last(1019).getInt(1));
        assertEquals(20, sent.last(1019).getInt(2));
        assertEquals("bob", sent.last(1019).getString(3));
        Wire.press(Wire.BACK);
        assertNull(ScreenManager.getInstance().findScreen(12));
        // 加为好友 opens the list titled 添加, asks for the roles to add (kind 1), and 确定 on one asks it.
        Wire.press(Wire.OK);
        Wire.digit(4);
        Wire.digit(3);
        Wire.take((ListWidget) Wire.shown(29).getWidget(28001), GameConstants.menuLabels[14]);
        // The list's title reads 添加.
        assertEquals(GameConstants.mainMenuLabels[56], Phone.waitFor(12).labels[2]);
        assertEquals(1, sent.last(1019).getInt(3));
        Wire.receive(3018, new DataValue[] {new IntArg(12010), new StringArg(""), new StringArg("carl"), new IntArg(0), new IntArg(21), new IntArg(0), new IntArg(0)});
        Wire.press(Wire.LEFT_SOFT);
        // 1019(29) is the add request, with the role's id and name.
        assertEquals(29, sent.last(1019).getInt(1));
        assertEquals(21, sent.last(1019).getInt(2));
        assertEquals("carl", sent.last(1019).getString(3));
        Wire.press(Wire.BACK);
        // bob stands on the player's tile: OK lists him, OK on his name opens the player panel,
        // its row 4 (加为好友) asks the server.
        Wire.other(20, "bob", 8, 8);
        Wire.press(Wire.OK);
        Wire.press(Wire.OK);
        Wire.digit(4);
        Messenger request = sent.last(1019);
        assertEquals(29, request.getInt(1));
        assertEquals(20, request.getInt(2));
        assertEquals("bob", request.getString(3));
        // bob's own request arrives as a prompt; OK accepts it.
        Wire.receive(3050, new DataValue[] {new ByteArg(1), new IntArg(20), new StringArg("bob"), new StringArg("请求加你为好友"), new ByteArg(0)});
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        Messenger answer = sent.last(1019);
        // Both ints are 20 here, the same as bob's id.
        assertEquals(20, answer.getInt(1));
        assertEquals(20, answer.getInt(2));
        assertEquals("bob", answer.getString(3));
    }
}
