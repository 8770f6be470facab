package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class RegisterTest {
    @Test
    public void aGuestRegistersInTheWorldAndAQuickRegisterKeepsTheLogin() throws Exception {
        // The guest's role "hero" in the world (EnterWorldTest): its 系统 menu offers 注册帐号, the
        // form 114 in its second mode. REREG_OK keeps the new login and shows the login screen.
        GameScreen login = registerInTheWorld("guest1");
        // The password field is prefilled with the password just registered.
        assertEquals("123456", ((TextField) login.getWidget(2016)).getText().toString());
        // Record 1 of the login store keeps the account in its second field.
        assertEquals("guest1", Utils.getLoginField("PET_OL_Login_NEW", 1, 0)[1]);
        // It logs in; the guest's role is the account's.
        logIn();
        // Element 5 of a role entry is its name.
        assertEquals("hero", ((DataValue[]) ChatPanel.getInstance().roleList.elementAt(0))[5].toString());
        // Back on the start menu, with a login kept: start, update, recharge, quick register.
        Wire.press(Wire.BACK);
        Phone.waitFor(2);
        Wire.press(Wire.BACK);
        Phone.waitFor(109);
        // Three downs from the first row reach quick register, the fourth row.
        for (int i = 0; i < 3; i++)
            Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Phone.waitFor(114);
        register(new String[] {"newbie", "654321", "111111", "hero01"});
        // Lets the game save the login before the record is read.
        Wire.frames(10);
        String[] saved = Utils.getLoginField("PET_OL_Login_NEW", 1, 0);
        assertEquals("newbie", saved[1]);
        assertEquals("654321", saved[2]);
        // "开始游戏" shows the kept login, which logs in.
        Phone.waitFor(114);
        Wire.press(Wire.BACK);
        Phone.waitFor(109);
        // Three ups lead back to the first row, "开始游戏".
        for (int i = 0; i < 3; i++)
            Wire.press(Wire.UP);
        Wire.press(Wire.OK);
        login = Phone.waitFor(2);
        assertEquals("newbie", ((TextField) login.getWidget(2015)).getText().toString());
        Wire.press(Wire.LEFT_SOFT);
        Phone.waitFor(10);
    }

    /** The guest's role "hero" in the world (EnterWorldTest) registers as this account in its 系统 menu: the login screen. */
    static GameScreen registerInTheWorld(String account) throws Exception {
        // The whole of that test runs as setup here, asserts included.
        new EnterWorldTest().keyZeroOnARoleEntersTheWorld();
        Wire.menu("\u7cfb\u7edf", "\u6ce8\u518c\u5e10\u53f7");
        register(new String[] {account, "123456", "111111", "ref"});
        return Phone.waitFor(2);
    }

    /** Logs in with the login kept, on the first server and line: the role list. */
    static void logIn() throws Exception {
        Wire.press(Wire.LEFT_SOFT);
        CreateRoleTest.roleList();
    }

    /** Types the fields of the form 114 (account, password, super password, referrer) and saves. */
    private static void register(String[] texts) throws Exception {
        Phone.waitFor(114);
        // Each field: OK opens its editor, the text is typed, and down moves to the next; the
        // texts fill the form's fields in order.
        for (int i = 0; i < texts.length; i++) {
            Wire.press(Wire.OK);
            Wire.type(texts[i], null);
            Wire.press(Wire.DOWN);
        }
        Wire.press(Wire.LEFT_SOFT);
    }
}
