package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class NpcTalkTest {
    @Test
    public void okBesideAnNpcTalksAndItsDialogShowsTheWordsAndOptions() throws Exception {
        Wire.Recorder recorder = WalkTest.onMap();
        // The NPC takes id 901, the one say sends its words for.
        npc(901, 9, 8, "guide");
        // OK lists the objects around the focused one; OK again picks the NPC.
        Wire.press(Wire.OK);
        assertEquals("guide", ((ListWidget) ScreenManager.getInstance().findScreen(28).getWidget(28001)).getSelectedItem());
        Wire.press(Wire.OK);
        Messenger talk = recorder.last(2405);
        // Byte 1 is 1, then the NPC's id.
        assertEquals(1, talk.getByte(1));
        assertEquals(901, talk.getInt(2));

        say(1, 0, "Welcome");
        say(2, 3, "Buy");
        say(2, 5, "Leave");
        // Kind 1 carries words, kind 2 an option with its id; kind 100 with no text is sent last,
        // before the dialog is awaited.
        say(100, 0, "");
        GameScreen dialog = Phone.waitFor(6);
        // The words fill 6004 under the NPC's name.
        assertEquals(1, ((ItemList) dialog.getWidget(6004)).getItemCount());
        assertEquals("guide", dialog.labels[2]);
        // The two options fill 6006; the words fill 6004 only.
        assertEquals(2, ((ListWidget) dialog.getWidget(6006)).getItemCount());
    }

    @Test
    public void aChoiceOfTheDialogGoesWithItsOptionId() throws Exception {
        Wire.Recorder recorder = WalkTest.onMap();
        say(1, 0, "Which?");
        say(2, 3, "Buy");
        say(2, 5, "Leave");
        say(100, 0, "");
        Phone.waitFor(6);
        // DOWN moves to the second option, Leave, id 5.
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Messenger choice = recorder.last(2032);
        assertNotNull(choice);
        assertEquals(5, choice.getByte(5));
        // Byte 5 is the option's id; byte 6 reads 101.
        assertEquals(101, choice.getByte(6));
        // The server answers with the next words; the right soft key closes the dialog.
        say(1, 0, "Bye");
        say(100, 0, "");
        Phone.waitFor(6);
        Wire.press(Wire.BACK);
        // The dialog closed, the map screen 3 is on top again.
        assertEquals(3, ScreenManager.getInstance().getTopScreenId());
    }

    /** A talking NPC (status 2) at a tile: 3008 id, type, x, y, then its attributes. */
    static MapBlock npc(int id, int x, int y, String name) throws Exception {
        DataValue[] npc = Wire.unit("IHHIHISIIIIIIH", id, "", x, y, new int[] {0, 1, 2, 3, 4, 6, 13},
                new Object[] {new Integer(id), new Integer(x), new Integer(y), new Integer(300100), new Integer(2), name, new Integer(2)});
        // The header is rewritten to what 3008 takes: an int type, then x and y as bytes.
        npc[1] = new IntArg(300100);
        npc[2] = new ByteArg(x);
        npc[3] = new ByteArg(y);
        DataValue[] values = new DataValue[18];
        System.arraycopy(npc, 0, values, 0, 4);
        // Indexes 4 and 5 of the unit are skipped: 3008 takes 4 header values, then 14 attributes
        // from index 6.
        System.arraycopy(npc, 6, values, 4, 14);
        Wire.receive(3008, values);
        return GameState.findBlock(id);
    }

    /** 2405 from the server: npc, page, preset, speaker (the option id), kind, text. */
    static void say(int kind, int id, String text) throws Exception {
        // Always for NPC 901; a test must give its NPC that id.
        Wire.receive(2405, new DataValue[] {new IntArg(901), new ByteArg(0), new ShortValue((short) 0), new ByteArg(id), new ByteArg(kind),
                new StringArg(text)});
    }
}
