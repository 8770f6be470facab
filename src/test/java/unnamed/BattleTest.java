package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class BattleTest {
    /** Own role 7 (Wire.enter) meets a wolf: 3012 opens screen 24, 3013 places both, 3011 starts the turn. */
    static GameScreen open() throws Exception {
        // 0: one's own battle, not watched.
        Wire.receive(3012, new DataValue[] {new IntArg(0)});
        Wire.receive(3013, unit(1, 7, 1, "hero"));
        Wire.receive(3013, unit(4, 7001, 2, "wolf"));
        Wire.receive(3011, new DataValue[] {new IntArg(30)});
        return Phone.waitFor(24);
    }

    /** Moves the focused list of the screen (0: the top one) with this key to the entry (held keys may repeat), then OK. */
    static void choose(int screen, int key, String entry) throws Exception {
        // 0 picks whatever screen is on top.
        GameScreen on = ScreenManager.getInstance().findScreen(screen != 0 ? screen : ScreenManager.getInstance().getTopScreenId());
        // At most 12 presses; if the entry is never selected, OK still lands on the current item.
        for (int i = 0; i < 12 && !entry.equals(((ListWidget) on.current).getSelectedItem()); i++)
            Wire.press(key);
        Wire.press(Wire.OK);
    }

    /** 3013: kind, sprite, variant, then BattleUnit.items (4 HP 100, 7 side, 10 name, 12 type, 13 place 3, 14 id, MP 50/50). */
    static DataValue[] unit(int kind, int id, int side, String name) {
        // Builds a 3006-style record; indexes 4-17 are overwritten, kind 4 giving type 4 and every
        // other kind type 1.
        DataValue[] values = Wire.unit("IIIIIBIHIHSHHHIIIIBI", 0, "", 0, 0, new int[] {4, 7, 10, 12, 13, 14, 15, 16, 17},
                new Object[] {new Integer(100), new Integer(side), name, new Integer(kind == 4 ? 4 : 1), new Integer(3), new Integer(id),
                        new Integer(50), new Integer(100), new Integer(50)});
        // In place of 3006's id, name and place: kind, sprite, variant.
        values[3] = new ByteArg(kind);
        values[4] = new IntArg(100101);
        // Dropping the first three values leaves kind, sprite and variant at 0-2, followed by the
        // unit's items.
        DataValue[] unit = new DataValue[values.length - 3];
        System.arraycopy(values, 3, unit, 0, unit.length);
        return unit;
    }

    /** 3081: the battle's keys 0-9, a command or skill (its code and name) on key n only (100: nothing). */
    static DataValue[] keys(int n, int code, String name) {
        // 10 keys of three values each (code, key, name): 30; every key but n holds 100 and "".
        DataValue[] set = new DataValue[30];
        for (int i = 0; i < 10; i++)
            System.arraycopy(new DataValue[] {new IntArg(i == n ? code : 100), new IntArg(i), new StringArg(i == n ? name : "")}, 0, set, 3 * i, 3);
        return set;
    }

    @Test
    public void aBattleIsOpenedAttackedPlayedAndEnded() throws Exception {
        Wire.Recorder recorder = Wire.enter();
        int me = 7;
        // The map's main menu, open when the battle comes, closes with it and stays closed after it.
        Wire.press(Wire.OK);
        // The main menu is opened before the battle comes.
        assertTrue(WorldCanvas.getInstance().getWidget(3001).isVisible());
        open();
        // The map's actors hide behind the battle (flag 128) until it ends.
        assertTrue((GameManager.getInstance().getFlags() & 128) != 0);
        // The first command is the attack; the cursor then starts on the wolf.
        Wire.press(Wire.OK);
        // The second OK takes the wolf, the cursor's start.
        Wire.press(Wire.OK);
        Messenger attack = recorder.last(1041);
        assertNotNull(attack);
        // 1041(1): an attack, with the attacker at 3 and the target at 5.
        assertEquals(1, attack.getInt(1));
        assertEquals(me, attack.getInt(3));
        assertEquals(7001, attack.getInt(5));
        // The round: the hero hits the wolf for 30 (effect list 1: one entry of kind 22, HP).
        DataValue[] round = new DataValue[] {new ByteArg(1), new ByteArg(12),
                new IntArg(1), new IntArg(me), new IntArg(7001), new IntArg(0), new IntArg(0), new IntArg(1), new IntArg(0),
                new IntArg(1), new IntArg(0), new IntArg(0), new ShortValue((short) 1), new StringArg("hero attacks"),
                new ShortValue((short) 1), new IntArg(1),
                new IntArg(7001), new IntArg(0), new IntArg(0), new IntArg(22), new IntArg(-30), new StringArg(""), new IntArg(0)};
        Wire.receive(3010, round);
        for (int i = 0; i < 100 && recorder.last(1040) == null; i++)
            Wire.frames(2);
        assertNotNull(recorder.last(1040));
        // HP 100 - 30 = 70.
        assertEquals(70, ((BattleUnit) GameState.store.get(7001)).getItemValue(4));
        // The battle's keys (3081, set on 按键设置): the skill 火球 (id 1001) on key 1, which its row in the skill list
        // 26 shows; in the next turn 1 casts it at the chosen enemy (1041(99)).
        Wire.receive(3015, new DataValue[] {new ByteArg(0), new ByteArg(1), new ByteArg(13), new StringArg("\u706b\u7403"),
                new IntArg(1001), new IntArg(2), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(1),
                new IntArg(21), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(5)});
        Wire.receive(3081, keys(1, 90010010, "\u706b\u7403"));
        Wire.receive(3011, new DataValue[] {new IntArg(30)});
        choose(24, Wire.DOWN, "\u6cd5\u672f");
        // A row on a key ends with the key's number, here 1.
        assertTrue(((ListWidget) Phone.waitFor(26).getWidget(26003)).getItems()[0].endsWith("1"));
        // Back closes the skill list; digit 1 then casts the skill on key 1, and OK confirms the
        // target.
        Wire.press(Wire.BACK);
        Wire.digit(1);
        Wire.press(Wire.OK);
        assertEquals(99, recorder.last(1041).getInt(1));
        assertEquals(1001, recorder.last(1041).getInt(7));
        Wire.receive(3014, new DataValue[0]);
        // 3014 closes screen 24 and returns to the map, 3.
        assertNull(ScreenManager.getInstance().findScreen(24));
        assertEquals(3, ScreenManager.getInstance().getTopScreenId());
        assertFalse(WorldCanvas.getInstance().getWidget(3001).isVisible());
        assertEquals(0, GameManager.getInstance().getFlags() & 128);
    }
}
