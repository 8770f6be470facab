package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class ServerPageTest {
    /** 3018: the rows of page key's list (text, subCode 20, value, extra, parentCode each). */
    static void rows(int key, String title, int parent, String[] texts) throws Exception {
        // Two leading values (list id and title), then five per row.
        DataValue[] values = new DataValue[2 + 5 * texts.length];
        // The list id is key × 1000 + 4, e.g. 288 → 288004.
        values[0] = new IntArg(key * 1000 + 4);
        values[1] = new StringArg(title);
        for (int i = 0; i < texts.length; i++) {
            // The extra value carries the row's index.
            DataValue[] row = {new StringArg(texts[i]), new IntArg(20), new IntArg(0), new IntArg(i), new IntArg(parent)};
            System.arraycopy(row, 0, values, 2 + 5 * i, 5);
        }
        Wire.receive(3018, values);
    }

    @Test
    public void aServerPageSendsItsRowsTurnsItsPagesAndReportsItsClosing() throws Exception {
        Wire.Recorder recorder = WalkTest.onMap();
        // A generic page whose closing the server wants to hear of (key 288, id 288099).
        Wire.receive(3000, new DataValue[] {new IntArg(288099)}, server.GameServer.layout(288));
        GameScreen page = Phone.waitFor(288);
        rows(288, "\u5f81\u53cb", 0, new String[] {"a", "b"});
        Wire.receive(3017, new DataValue[] {new IntArg(288), new StringArg("1/2")});
        // The title lands in labels[2].
        assertEquals("\u5f81\u53cb", page.labels[2]);
        // The second row, picked with OK: the row goes back as 1608(2, list, subCode, value, extra, parent, 0, text, row).
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Messenger row = recorder.last(1608);
        assertEquals(288004, row.getInt(2));
        assertEquals(20, row.getInt(3));
        assertEquals("b", row.getString(8));
        rows(288, "\u5f81\u53cb", 0, new String[] {"a", "b"});
        // # asks for the next page and sends the current one; * on the first page only says so.
        Wire.press(Wire.POUND);
        Messenger next = recorder.last(1608);
        assertEquals(288004, next.getInt(2));
        // subCode 1 asks for the next page.
        assertEquals(1, next.getInt(3));
        // Emptied so that last(1608) sees only what the star key sends.
        recorder.sent.removeAllElements();
        Wire.press(Wire.STAR);
        assertNull(recorder.last(1608));
        // Star on the first page shows notice 50 instead of sending.
        assertEquals(50, ScreenManager.getInstance().getTopScreenId());
        // The notice goes away again, and the page comes back on top.
        Phone.waitFor(288);
        // The back key closes the page, and its closing is reported once.
        Wire.press(Wire.BACK);
        assertNull(ScreenManager.getInstance().findScreen(288));
        // The closing report carries the page id 288099, not the key.
        assertEquals(288099, recorder.last(1608).getInt(2));
        // The tracked screen id goes back to 0 once the page is closed.
        assertEquals(0, WorldCanvas.trackedScreenId);
    }

    @Test
    public void aPasswordGatedRowAsksForThePasswordAndAFormSendsItsFields() throws Exception {
        Wire.Recorder recorder = WalkTest.onMap();
        // Page 215's rows with parentCode 1 are behind the password: picking one sends only the password.
        Wire.receive(3000, new DataValue[] {new IntArg(215)}, server.GameServer.layout(215));
        Phone.waitFor(215);
        // parentCode 1 puts the row behind the password.
        rows(215, "", 1, new String[] {"r"});
        Wire.press(Wire.OK);
        assertNull(recorder.last(1608));
        // Screen 1, the password dialog, has to be on top before typing.
        Wire.shown(1);
        Wire.press(Wire.OK);
        Wire.type("secret", null);
        Wire.press(Wire.LEFT_SOFT);
        Messenger password = recorder.last(1608);
        assertEquals(9, password.getInt(1));
        // The password message carries 9 and 99 ahead of the text.
        assertEquals(99, password.getInt(2));
        assertEquals("secret", password.getString(4));
        // Page 358's form: its send label (358021) sends the text of its field (358020) as 1617.
        Wire.receive(3000, new DataValue[] {new IntArg(358)}, server.GameServer.layout(358));
        GameScreen form = Phone.waitFor(358);
        // 3019 pairs the send label 358021 with its field 358020.
        Wire.receive(3019, new DataValue[] {new IntArg(358021), new IntArg(358020)});
        ((TextField) form.getWidget(358020)).setText("hi");
        form.setFocus(358021);
        Wire.press(Wire.OK);
        Messenger sent = recorder.last(1617);
        assertEquals(358021, sent.getInt(2));
        assertEquals("hi", sent.getString(4));
    }
}
