package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class BattleSkillTest {
    /**
     * 3015 kind 2: a cost table of four-value rows, with 4 as the row width and rows.length / 4
     * rows (four values: one row).
     */
    static void costs(DataValue[] rows) throws Exception {
        DataValue[] values = new DataValue[3 + rows.length];
        values[0] = new ByteArg(2);
        values[1] = new ByteArg(rows.length / 4);
        values[2] = new ByteArg(4);
        System.arraycopy(rows, 0, values, 3, rows.length);
        Wire.receive(3015, values);
    }

    @Test
    public void aSkillWaitsForItsItemCostGoesToTheChosenEnemyThenCoolsDown() throws Exception {
        Wire.Recorder recorder = Wire.enter();
        // One skill, 火球 (id 1001, level 2, aimed at one enemy: target type 21), sent with value 5, and 护体 (1002, kind 0: not listed).
        Wire.receive(3015, new DataValue[] {new ByteArg(0), new ByteArg(2), new ByteArg(13), new StringArg("\u706b\u7403"),
                new IntArg(1001), new IntArg(2), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(1),
                new IntArg(21), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(5), new StringArg("\u62a4\u4f53"),
                new IntArg(1002), new IntArg(1), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(0),
                new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(0)});
        // It costs one 灵石, which the bag doesn't hold.
        costs(new DataValue[] {new IntArg(1001000), new IntArg(5555), new StringArg("\u7075\u77f3"), new IntArg(1)});
        BattleTest.open();
        BattleTest.choose(24, Wire.DOWN, "\u6cd5\u672f");
        // With no battle keys set, a row is the skill's name alone.
        assertEquals("\u706b\u7403", ((ListWidget) Phone.waitFor(26).getWidget(26003)).getItems()[0]);
        // OK on 火球 without the 灵石 shows the notice 50 instead of aiming.
        Wire.press(Wire.OK);
        // The notice names the missing cost; the list stays for another choice.
        Phone.waitFor(50);
        // No skill was sent.
        assertNull(recorder.last(1041));
        Wire.press(Wire.OK);
        Phone.waitFor(26);
        // Only another skill's cost is left, whose item the bag doesn't hold either.
        costs(new DataValue[] {new IntArg(2002000), new IntArg(6666), new StringArg("\u7075\u7389"), new IntArg(1)});
        // The new table replaces the old one, so 火球 needs nothing now: OK goes to aiming on 24 and
        // the next OK takes the wolf.
        Wire.press(Wire.OK);
        Phone.waitFor(24);
        Wire.press(Wire.OK);
        Messenger skill = recorder.last(1041);
        // 1041(99): a skill, with the target at 5, the skill id at 7, its level at 8 and the value
        // at 10.
        assertEquals(99, skill.getInt(1));
        assertEquals(7001, skill.getInt(5));
        assertEquals(1001, skill.getInt(7));
        assertEquals(2, skill.getInt(8));
        assertEquals(5, skill.getInt(10));
        // The round leaves 火球 cooling down on the hero for 2 turns (effect kind 37, type skill id * 1000).
        Wire.receive(3010, new DataValue[] {new ByteArg(1), new ByteArg(12), new IntArg(1), new IntArg(7), new IntArg(7), new IntArg(0),
                new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(1), new IntArg(0), new IntArg(0), new ShortValue((short) 1),
                new StringArg(""), new ShortValue((short) 1), new IntArg(1), new IntArg(7), new IntArg(0), new IntArg(1001000),
                new IntArg(37), new IntArg(2), new StringArg("\u51b7\u5374"), new IntArg(0)});
        // Polls at most 100 times, 2 frames each, for the round's end.
        for (int i = 0; i < 100 && recorder.last(1040) == null; i++)
            Wire.frames(2);
        // The hero's effects read as their texts and counts, one "/" between two.
        assertEquals("\u51b7\u53742", ((BattleUnit) GameState.store.get(7)).buildHistoryText());
        Wire.receive(3011, new DataValue[] {new IntArg(30)});
        // A key on the unlisted 护体 leaves the list as it is.
        Wire.receive(3081, BattleTest.keys(3, 90010020, "\u62a4\u4f53"));
        BattleTest.choose(24, Wire.DOWN, "\u6cd5\u672f");
        assertEquals("\u706b\u7403", ((ListWidget) Phone.waitFor(26).getWidget(26003)).getItems()[0]);
        Wire.press(Wire.OK);
        Phone.waitFor(50);
        // Still the same message: the cooling 火球 is refused with a notice and nothing new is sent.
        assertEquals(skill, recorder.last(1041));
    }
}
