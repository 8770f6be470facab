package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class BattleRulesTest {
    /**
     * Like BattleTest.open, but 3012 carries the watched flag, and the foe's kind and id vary; the
     * hero is always id 7 on side 1 and the foe on side 2.
     */
    static void battle(int watched, int kind, int enemy) throws Exception {
        Wire.receive(3012, new DataValue[] {new IntArg(watched)});
        Wire.receive(3013, BattleTest.unit(1, 7, 1, "hero"));
        Wire.receive(3013, BattleTest.unit(kind, enemy, 2, "foe"));
        Wire.receive(3011, new DataValue[] {new IntArg(30)});
        Phone.waitFor(24);
    }

    /** 辅助 opens the second menu, whose first entry is 捕捉; OK then aims at the only enemy. */
    static void capture() throws Exception {
        BattleTest.choose(24, Wire.DOWN, "\u8f85\u52a9");
        Wire.press(Wire.OK);
        Wire.press(Wire.OK);
    }

    @Test
    public void aWatcherLeavesWithBackOnlyMonstersCanBeCapturedAndMedicineGoesToOnesOwnSide() throws Exception {
        Wire.Recorder recorder = Wire.enter();
        battle(1, 4, 7001);
        // A watcher has no commands; the back key leaves, sent as 1041 with 10 in its first int.
        Wire.press(Wire.BACK);
        assertEquals(10, recorder.last(1041).getInt(1));
        // 3014 ends each battle so that the next battle() opens a new screen 24.
        Wire.receive(3014, new DataValue[0]);

        battle(0, 1, 8001);
        capture();
        // "该目标无法捕捉！", and nothing is sent.
        Phone.waitFor(50);
        // Still the 10 from the watcher's leave, so the refused capture sent no 1041 of its own.
        assertEquals(10, recorder.last(1041).getInt(1));
        Wire.receive(3014, new DataValue[0]);

        battle(0, 4, 7002);
        capture();
        // A capture goes out as 1041(3) with the aimed enemy's id in int 5.
        assertEquals(3, recorder.last(1041).getInt(1));
        assertEquals(7002, recorder.last(1041).getInt(5));
        Wire.receive(3014, new DataValue[0]);

        // The bag's medicine (flag 1: listed in battle; template ending in 140: one's own side) goes to the hero.
        DataValue[] bag = InventoryTest.items(0);
        bag[2] = new IntArg(100140);
        bag[6] = new ShortValue((short) 1);
        Wire.receive(3030, bag);
        battle(0, 4, 7003);
        BattleTest.choose(24, Wire.DOWN, "\u8f85\u52a9");
        BattleTest.choose(24, Wire.DOWN, "\u9053\u5177");
        // Screen 93 lists the bag's battle items; the first OK picks the medicine, the second the
        // hero.
        Phone.waitFor(93);
        Wire.press(Wire.OK);
        Wire.press(Wire.OK);
        assertEquals(4, recorder.last(1041).getInt(1));
        assertEquals(7, recorder.last(1041).getInt(5));
        assertEquals(31, recorder.last(1041).getInt(7));
        Wire.receive(3014, new DataValue[0]);

        // One's own pet that has left the battle (effect type 2: recalled or beaten) is not summoned again in it.
        Wire.receive(3033, PetTest.pet(70, "fox", 0));
        battle(0, 4, 7004);
        Wire.receive(3013, BattleTest.unit(2, 70, 1, "fox"));
        // Cleared so that the poll below and the final assertNull see only what this battle sends.
        recorder.sent.removeAllElements();
        // Same layout as round(), with 2 in the effect-type field (after the value) and kind 0.
        Wire.receive(3010, new DataValue[] {new ByteArg(1), new ByteArg(12), new IntArg(1), new IntArg(7), new IntArg(70), new IntArg(0),
                new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(1), new IntArg(0), new IntArg(0), new ShortValue((short) 1), new StringArg(""),
                new ShortValue((short) 1), new IntArg(1), new IntArg(70), new IntArg(0), new IntArg(2), new IntArg(0), new IntArg(0), new StringArg(""),
                new IntArg(0)});
        // Polls at most 100 times, 2 frames each, for the round's end (1040).
        for (int i = 0; i < 100 && recorder.last(1040) == null; i++)
            Wire.frames(2);
        // 3011 starts the next turn; until then the command menu takes no input.
        Wire.receive(3011, new DataValue[] {new IntArg(30)});
        BattleTest.choose(24, Wire.DOWN, "\u8f85\u52a9");
        // Screen 0: the summon list is the top screen, not 24.
        BattleTest.choose(0, Wire.DOWN, "\u53ec\u5524");
        Phone.waitFor(27);
        Wire.press(Wire.OK);
        Phone.waitFor(50);
        // Nothing was sent since the clearing above, so the fox was not summoned.
        assertNull(recorder.last(1041));
        Wire.receive(3014, new DataValue[0]);

        // A revive (effect kind 7) from a unit that is not in the battle's store ends its round.
        battle(0, 4, 7005);
        // Attacker 99 is neither the hero (7) nor the wolf (7005), so it is not in the store.
        round(99, 7005, 0, 7, 20, "\u590d\u6d3b");
        assertNotNull(recorder.last(1040));
        // A status sprite (effect 41) goes on the wolf, and a zero amount takes it off.
        java.lang.reflect.Field sprites = BattleUnit.class.getDeclaredField("effectSprites");
        // effectSprites is private, so it is read by reflection.
        sprites.setAccessible(true);
        // The unit's own Vector, so the sizes below follow each round.
        Vector shown = (Vector) sprites.get(GameState.store.get(7005));
        round(7, 7005, 41, 0, 1, "x");
        assertEquals(1, shown.size());
        round(7, 7005, 41, 0, 0, "x");
        assertEquals(0, shown.size());
    }

    /** A round of one action by attacker on unit, whose one effect entry has this value, kind, amount and label; waits for its end (1040). */
    static void round(int attacker, int unit, int value, int kind, int amount, String label) throws Exception {
        // Relies on Network.client being the recorder, as after Wire.enter.
        Wire.Recorder recorder = (Wire.Recorder) Network.client;
        // Without the clearing, a 1040 from an earlier round would end the poll at once.
        recorder.sent.removeAllElements();
        Wire.receive(3010, new DataValue[] {new ByteArg(1), new ByteArg(12), new IntArg(1), new IntArg(attacker), new IntArg(unit),
                new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(1), new IntArg(0), new IntArg(0), new ShortValue((short) 1),
                new StringArg(""), new ShortValue((short) 1), new IntArg(1), new IntArg(unit), new IntArg(value), new IntArg(0), new IntArg(kind),
                new IntArg(amount), new StringArg(label), new IntArg(0)});
        // Bounded: if 1040 never comes the loop just stops, and the callers' asserts fail.
        for (int i = 0; i < 100 && recorder.last(1040) == null; i++)
            Wire.frames(2);
        Wire.receive(3011, new DataValue[] {new IntArg(30)});
    }
}
