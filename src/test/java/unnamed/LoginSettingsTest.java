package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class LoginSettingsTest {
    @Test
    public void theKeptLoginFillsTheFormAndTheAccessPointAndDeleteWork() throws Exception {
        // A login kept by an earlier session: account, password, line 0 of server 1.
        Utils.saveLogin("keeper", "222222", 0, 0, 0, 2, "1", "本机服务器", " ");
        Wire.begin();
        // With a kept login the start menu has no guest row: "开始游戏" comes first (rows built
        // before the login was kept follow it on the next move).
        Wire.press(Wire.DOWN);
        Wire.press(Wire.UP);
        Wire.press(Wire.OK);
        GameScreen login = Phone.waitFor(2);
        assertEquals("keeper", ((TextField) login.getWidget(2015)).getText().toString());
        Wire.press(Wire.DOWN);
        Wire.press(Wire.DOWN);
        // Two DOWN presses reach 2020; its list's second row sets the access point to 1.
        assertEquals(2020, login.getCurrentId());
        Wire.press(Wire.OK);
        Phone.waitFor(28);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        assertEquals(1, Utils.loadNetSetting());
        Phone.waitFor(2);
        Wire.press(Wire.DOWN);
        assertEquals(2006, login.getCurrentId());
        // 2006, confirmed, deletes the kept login, so the record is gone and the account field
        // empty.
        Wire.press(Wire.OK);
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        Phone.waitFor(2);
        assertNull(Utils.getLoginField("PET_OL_Login_NEW", 1, 0));
        assertEquals("", ((TextField) login.getWidget(2015)).getText().toString());
    }
}
