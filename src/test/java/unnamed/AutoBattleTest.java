package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class AutoBattleTest {
    @Test
    public void autoFightOnTheMapAndAutoBattleUntilThePlayerTakesOver() throws Exception {
        Wire.Recorder recorder = Wire.enter();
        // On the map: main menu, 社交, 队伍, 自动战斗 switches auto fight on (1023 15).
        Wire.press(Wire.OK);
        BattleTest.choose(3, Wire.RIGHT, "\u793e\u4ea4");
        Wire.press(Wire.OK);
        BattleTest.choose(0, Wire.DOWN, "\u81ea\u52a8\u6218\u6597");
        assertEquals(15, recorder.last(1023).getInt(1));
        assertTrue(Player.finished);
        BattleTest.open();
        // 自动 hands the turn to the auto setting (none saved: attack).
        BattleTest.choose(24, Wire.DOWN, "\u81ea\u52a8");
        Phone.waitFor(108);
        // Polls up to 50 times, two frames each; if 1041 never goes out, last() stays null and the
        // next line fails.
        for (int i = 0; i < 50 && recorder.last(1041) == null; i++)
            Wire.frames(2);
        Messenger auto = recorder.last(1041);
        assertEquals(1, auto.getInt(1));
        assertEquals(7, auto.getInt(3));
        assertEquals(7001, auto.getInt(5));
        assertEquals(1, auto.getInt(9));
        // The next turn plays by itself too.
        recorder.sent.removeAllElements();
        Wire.receive(3011, new DataValue[] {new IntArg(30)});
        for (int i = 0; i < 50 && recorder.last(1041) == null; i++)
            Wire.frames(2);
        assertEquals(7001, recorder.last(1041).getInt(5));
        // Each automatic turn takes one of the 99 rounds that 自动 gives (剩余挂机次数).
        assertEquals(97, HudPanel.getInstance().autoBattlesLeft);
        // 108003 opens the auto settings (107): the third row, defend, is kept in RMS.
        Wire.press(Wire.OK);
        ContainerWidget rows = (ContainerWidget) Phone.waitFor(107).getWidget(107003);
        // Each row has three cells, so cursor / 3 is the row, and 2 is the third row.
        for (int i = 0; i < 12 && rows.getCursor() / 3 != 2; i++)
            Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Wire.press(Wire.BACK);
        assertTrue(RecordStore.readString("PET_OL_AutoAttackSet", 1).startsWith("7|0|0|1|"));
        // 108004, right of the auto skills entry, gives the turn back to the player and tells the server (201).
        GameScreen panel = ScreenManager.getInstance().findScreen(108);
        // The id comparison picks the direction, and there are six presses at most.
        for (int i = 0; i < 6 && panel.current.id != 108004; i++)
            Wire.press(panel.current.id < 108004 ? Wire.RIGHT : Wire.LEFT);
        Wire.press(Wire.OK);
        assertFalse(panel.isVisible());
        assertFalse(WorldCanvas.autoBattle);
        assertEquals(201, recorder.last(1041).getInt(1));
        // Next turn, 自动 again plays the new setting.
        Wire.receive(3011, new DataValue[] {new IntArg(30)});
        BattleTest.choose(24, Wire.DOWN, "\u81ea\u52a8");
        for (int i = 0; i < 50 && recorder.last(1041).getInt(1) == 201; i++)
            Wire.frames(2);
        // This is 2, not the 1 of the first auto turn, so the defend row saved in 107 is what
        // plays.
        assertEquals(2, recorder.last(1041).getInt(1));
    }
}
