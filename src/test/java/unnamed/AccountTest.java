package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class AccountTest {
    @Test
    public void theAccountPageReadsTheAccountOnEveryOpening() throws Exception {
        // The guest's role "hero" registered in the world as the account guest2, logged in and back in the world.
        RegisterTest.registerInTheWorld("guest2");
        RegisterTest.logIn();
        Wire.digit(0);
        Phone.waitFor(3);
        // First reading, taken before any mail is bound to the new account.
        assertEquals("\u90ae\u7bb1\uff1a\u672a\u7ed1\u5b9a", mail());
        // 密码保护 → 绑定邮箱 with the account's super password; 帐号信息 opened again reads the mail bound (it came blank).
        Wire.menu("\u7cfb\u7edf", "\u5bc6\u7801\u4fdd\u62a4");
        Phone.waitFor(139);
        Wire.press(Wire.RIGHT);
        Wire.press(Wire.OK);
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        Wire.type("111111", null);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Wire.type("hero@mail.cn", null);
        Wire.press(Wire.LEFT_SOFT);
        // At most three presses; stops as soon as page 139 is on top again.
        for (int i = 0; i < 3 && ScreenManager.getInstance().getTopScreenId() != 139; i++)
            Wire.press(Wire.OK); // the notice 绑定成功 goes on any key
        // Closes 139 so that the menu path in mail() starts from the world.
        Wire.press(Wire.BACK);
        assertEquals("\u90ae\u7bb1\uff1ahero@mail.cn", mail());
    }

    /** 系统 → 帐号信息 (the server's page 388): the text of its mail row; the page is closed again. */
    private static String mail() throws Exception {
        Wire.menu("\u7cfb\u7edf", "\u5e10\u53f7\u4fe1\u606f");
        GameScreen page = Phone.waitFor(388);
        Wire.frames(3);
        Widget row = ((ContainerWidget) page.getWidget(388004)).getCell(3);
        // Any other cell type gives "", so the assertion fails on the text instead of on a cast.
        String text = row instanceof Label ? ((Label) row).text : "";
        Wire.press(Wire.BACK);
        return text;
    }
}
