package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The tests share one world through sent; whichever runs first enters it.
 */
@RunWith(Phone.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterExtrasTest {
    private static Wire.Recorder sent;

    /** The map with no page open: the first test enters the world, the others go on from there. */
    static void map() throws Exception {
        // Later tests close every page but 0 instead of entering again.
        if (sent == null)
            sent = Wire.enter();
        else
            ScreenManager.getInstance().closeAllExcept(0);
        // A request left unanswered keeps the keys waiting.
        MainCanvas.setNetworkWait(false, false);
        Phone.waitFor(3);
        // The main menu may be left open by an earlier test.
        if (WorldCanvas.getInstance().getWidget(3001).isVisible())
            Wire.press(Wire.BACK);
    }
    @Test
    public void theAchievementsOfTheOwnRoleAreAskedFor() throws Exception {
        map();
        Wire.menu("\u4eba\u7269", "\u4eba\u7269\u6210\u5c31");
        Messenger asked = sent.last(1609);
        // 1609 asks with 1 and the own role id 7.
        assertEquals(1, ((DataValue) asked.items.elementAt(1)).getValue());
        assertEquals(7, ((DataValue) asked.items.elementAt(2)).getValue());
        // The skill page 187 turns its pages with # and * (its label's code) and closes with the back key.
        Wire.receive(3000, new DataValue[] {new IntArg(187)}, server.GameServer.layout(187));
        Phone.waitFor(187);
        ServerPageTest.rows(187, "", 0, new String[] {"x"});
        Wire.press(Wire.POUND);
        // # sends 1608 with the page's label code: 187 * 1000 + 4.
        assertEquals(187004, sent.last(1608).getInt(2));
        Wire.press(Wire.BACK);
        assertNull(ScreenManager.getInstance().findScreen(187));
    }

    /** 3161: the role's values (3-7 attributes 10, 8 free points), then the texts of the four tabs. */
    static DataValue[] status(int points) {
        // 22 typed values, then 4 tab texts; index 8 (a short) holds the free points, the other
        // shorts 10; e.g. status(5) puts 5 at 8.
        String types = "ISIHHHHHHHHHHHHHHHHHHB";
        DataValue[] values = new DataValue[types.length() + 4];
        for (int i = 0; i < values.length; i++)
            values[i] = i >= types.length() ? new StringArg("tab") : types.charAt(i) == 'S' ? new StringArg("hero")
                    : types.charAt(i) == 'H' ? new ShortValue((short) (i == 8 ? points : 10)) : types.charAt(i) == 'B' ? new ByteArg(0) : new IntArg(1);
        return values;
    }

    @Test
    public void theStatusShowsTheRolesValuesAndSpendsItsFreePointsUntilNoneAreLeft() throws Exception {
        map();
        Wire.menu("\u4eba\u7269", GameConstants.mainMenuLabels[7]);
        // 1006(1) asks for the status.
        assertEquals(1, sent.last(1006).getByte(1));
        Wire.receive(3161, status(5));
        GameScreen status = Phone.waitFor(8);
        assertEquals(GameConstants.attributes[0] + " 10", ((ListWidget) status.getWidget(8010)).getItems()[0]);
        // 加点 spends the five points in one block (3 + 1 + 1); with none left it is refused.
        status.setFocus(8030);
        Wire.press(Wire.OK);
        Messenger spend = sent.last(1006);
        assertEquals(2, spend.getByte(1));
        // The five attribute shorts together spend exactly the 5 free points.
        assertEquals(5, spend.getShort(2) + spend.getShort(3) + spend.getShort(4) + spend.getShort(5) + spend.getShort(6));
        Wire.receive(3161, status(0));
        Wire.press(Wire.OK);
        // With 0 points left, 加点 shows the notice 50 instead of sending.
        Phone.waitFor(50);
        // 属性 opens page 332 with the same values.
        Wire.press(Wire.BACK);
        status.setFocus(8032);
        Wire.press(Wire.OK);
        Wire.receive(3161, status(0));
        assertEquals(GameConstants.attributes[0] + " 10", ((ListWidget) Phone.waitFor(332).getWidget(332005)).getItems()[0]);
    }
}
