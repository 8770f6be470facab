package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class RegisterTest {
    @Test
    public void aQuickRegisterKeepsTheLoginThatThenLogsIn() throws Exception {
        Wire.serve();
        Wire.begin();
        // Guest mode rows: guest trial, start, update, recharge, quick register.
        for (int i = 0; i < 4; i++)
            Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Phone.waitFor(114);
        String[] texts = {"newbie", "654321", "111111", "hero01"};
        for (int i = 0; i < texts.length; i++) {
            Wire.press(Wire.OK);
            Wire.type(texts[i], null);
            Wire.press(Wire.DOWN);
        }
        Wire.press(Wire.LEFT_SOFT);
        Wire.frames(10);
        String[] saved = Utils.getLoginField("PET_OL_Login_NEW", 1, 0);
        assertEquals("newbie", saved[1]);
        assertEquals("654321", saved[2]);
        // Back on the start menu, now without the guest row, "开始游戏" shows the kept login.
        Phone.waitFor(114);
        Wire.press(Wire.BACK);
        Phone.waitFor(109);
        for (int i = 0; i < 4; i++)
            Wire.press(Wire.UP);
        Wire.press(Wire.OK);
        GameScreen login = Phone.waitFor(2);
        assertEquals("newbie", ((TextField) login.getWidget(2015)).getText().toString());
        Wire.press(Wire.LEFT_SOFT);
        Phone.waitFor(10);
    }
}
