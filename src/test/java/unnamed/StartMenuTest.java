package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class StartMenuTest {
    @Test
    public void helpOpensAndUpdateOffersItsTwoWays() throws Exception {
        Wire.begin();
        // Guest mode rows: guest trial, start, update, recharge, register, community, help, quit.
        for (int i = 0; i < 6; i++)
            Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Phone.waitFor(110);
        Wire.press(Wire.BACK);
        Phone.waitFor(109);
        // Four UPs from help (row 6) land on update (row 2).
        for (int i = 0; i < 4; i++)
            Wire.press(Wire.UP);
        Wire.press(Wire.OK);
        GameScreen choice = Phone.waitFor(1);
        // A few turns pass before the list is read, so that the choice screen has filled it.
        Wire.frames(3);
        assertEquals("自动更新", ((ListWidget) choice.getWidget(1006)).getItems()[0]);
        // What an update (and 游戏社区) hands the phone: a page of this build's server.
        assertEquals("http://127.0.0.1:8080/update", GameState.updateUrl);
        // Back leaves the choice without updating.
        Wire.press(Wire.BACK);
        Phone.waitFor(109);
        // A login saved while these rows show (a registration): OK still takes the row shown,
        // 版本更新 with its choice, not the next row's recharge question.
        Utils.saveLogin("a", "111111", 0, -1, -1, 2, "  ", "  ", "  ");
        Wire.press(Wire.OK);
        Wire.frames(3);
        assertTrue(Phone.waitFor(1).getWidget(1006).isVisible());
    }
}
