package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Name order matters: theTeamChannel… goes on from page 21 left open by thePoundKey….
 */
@RunWith(Phone.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    private static Wire.Recorder sent;

    private static void message(int code, String text, String sender) throws Exception {
        // Layout: 0, the text, the sender, "", 0, 0.
        Wire.receive(code, new DataValue[] {new IntArg(0), new StringArg(text), new StringArg(sender), new StringArg(""), new IntArg(0), new IntArg(0)});
    }

    private static void world() throws Exception {
        // The world is entered once, by the first test.
        if (sent == null)
            sent = Wire.enter();
        Phone.waitFor(3);
    }

    @Test
    public void serverMessagesGoToChannelsPopupsAndBanners() throws Exception {
        world();
        message(2026, "world", "amy");
        // A world line is not an unread private message.
        assertEquals(0, ChatPanel.getInstance().countUnread());
        message(2024, "banner", "");
        // A banner line is appended to GameState.goals.
        assertEquals("banner", GameState.goals.lastElement());
        message(2005, "notice", "");
        // 2005 shows as popup 50, not a channel line.
        assertNotNull(ScreenManager.getInstance().findScreen(50));
        Phone.waitFor(3);
    }

    @Test
    public void thePoundKeyOpensAnUnreadPrivateMessageToAnswerIt() throws Exception {
        world();
        message(2001, "hi", "bob");
        assertEquals(1, ChatPanel.getInstance().countUnread());
        Wire.press(Wire.POUND);
        GameScreen chat = Phone.waitFor(21);
        // The private line is the page's only row.
        assertEquals(1, ((ItemList) chat.getWidget(21003)).getItemCount());
        assertEquals(0, ChatPanel.getInstance().countUnread());
        Wire.press(Wire.OK);
        Wire.type("hello", null);
        // The draft shows in the "说" field until it is sent.
        assertEquals("hello", ((Label) chat.getWidget(21014)).getText());
        Wire.press(Wire.POUND);
        assertEquals("", ((Label) chat.getWidget(21014)).getText());
        Messenger p = sent.last(2026);
        assertNotNull(p);
        // A line goes out as "*", the channel digit and the text: 1 here, 4 on the team channel.
        assertEquals("*1hello", p.getString(1));
        assertEquals("bob", p.getString(2));
        // Third string: one's own name.
        assertEquals("hero", p.getString(3));
        // The server's echo of one's own line is not unread, and the answer still goes to bob.
        message(2001, "hello", "hero");
        assertEquals(0, ChatPanel.getInstance().countUnread());
        assertEquals("bob", ChatPanel.getInstance().targetName);
    }

    @Test
    public void theTeamChannelOpensTheTeamChatWhichTalksToTheTeam() throws Exception {
        // On the chat page 21 (left open above), digit 4, the team channel, opens page 22; # sends
        // the draft on it, and the team's lines show there.
        // 附近 talks on 2009, a chat code (2005 would be a popup). 确定 opens the channel menu
        // where showMenu places it, on the channel tabs (UP); on the button 21001 none (it threw).
        GameScreen chat = Phone.waitFor(21);
        ChatPanel.getInstance().openChannelMenu(chat);
        Wire.press(Wire.UP);
        Wire.press(Wire.LEFT_SOFT);
        Wire.take((ListWidget) Wire.shown(28).getWidget(28001), "\u9644\u8fd1");
        message(2009, "near", "amy");
        // The 附近 line is listed on page 21.
        assertEquals(1, ((ItemList) chat.getWidget(21003)).getItemCount());
        Wire.digit(4);
        GameScreen team = Phone.waitFor(22);
        Wire.press(Wire.OK);
        Wire.type("go", null);
        Wire.press(Wire.POUND);
        assertEquals("*4go", sent.last(2026).getString(1));
        message(2004, "go", "hero");
        assertEquals(1, ((ItemList) team.getWidget(22003)).getItemCount());
    }
}
