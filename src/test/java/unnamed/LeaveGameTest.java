package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class LeaveGameTest {
    /** The map's right soft key opens the leave dialog (screen 1); row picks with DOWN then OK. */
    static void leave(int row) throws Exception {
        Wire.press(Wire.BACK);
        Phone.waitFor(1);
        for (int i = 0; i < row; i++)
            Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
    }

    static int value(Messenger packet, int index) {
        return ((DataValue) packet.items.elementAt(index)).getValue();
    }

    @Test
    public void theLeaveDialogChangesLineGoesHomeQuitsAndReturnsToLogin() throws Exception {
        Wire.begin();
        Wire.Recorder sent = Wire.record();
        Wire.press(Wire.OK);
        Wire.frames(5);
        // A server with two lines: its lines are offered, the second is entered.
        Wire.receive(3020, new DataValue[] {new ByteArg(1), new IntArg(1), new StringArg("s"), new ByteArg(0), new ByteArg(2)});
        Phone.waitFor(10);
        Wire.press(Wire.OK);
        Phone.waitFor(28);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        // Field 3 of 1702 is the line index: 1 for the second line, picked with DOWN.
        assertEquals(1, value(sent.last(1702), 3));
        Wire.world();
        // Close the main menu shown on entering, then leave.
        Wire.press(Wire.BACK);

        // "回城" needs attribute 21: without it only an alert shows.
        leave(2);
        // Nothing goes out: the role lacks attribute 21. OK then closes the alert.
        assertNull(sent.last(1063));
        Wire.press(Wire.OK);

        // "切换线路" lists the other line; picking it asks the server for it.
        leave(1);
        Phone.waitFor(28);
        Wire.press(Wire.OK);
        Messenger line = sent.last(1702);
        assertEquals(1, value(line, 1));
        assertEquals(0, value(line, 2));
        assertEquals(0, Dispatcher.currentLine);

        // "退出游戏" tells the server and shows the quit page 248; its back key returns to the map.
        leave(3);
        Phone.waitFor(248);
        assertEquals(2, value(sent.last(1081), 2));
        Wire.press(Wire.BACK);
        assertNull(ScreenManager.getInstance().findScreen(248));

        // "返回登录" leaves the world and shows the login screen.
        sent.sent.removeAllElements();
        leave(0);
        // Its notice "退出游戏 ！！" stands in its box.
        GameScreen notice = Wire.shown(50);
        // The label's top meets the notice's top.
        assertEquals(notice.y, notice.getWidget(50001).y);
        Phone.waitFor(2);
        assertEquals(7, value(sent.last(1081), 1));
        // Leaving the world drops the player.
        assertNull(GameState.player);
    }
}
