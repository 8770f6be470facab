package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class LoginTest {
    @Test
    public void anAccountLogsInAndItsLoginIsKept() throws Exception {
        Wire.serve();
        Wire.begin();
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        GameScreen login = Phone.waitFor(2);
        // OK on the account field opens the two-field input.
        Wire.press(Wire.OK);
        Wire.type("hero01", "123456");
        assertEquals("hero01", ((TextField) login.getWidget(2015)).getText().toString());
        Wire.press(Wire.LEFT_SOFT);
        Phone.waitFor(10);
        // The server's first line: OK, then OK on "一线", enters it and keeps the login.
        Wire.press(Wire.OK);
        Phone.waitFor(28);
        Wire.press(Wire.OK);
        Wire.frames(10);
        String[] saved = Utils.getLoginField("PET_OL_Login_NEW", 1, 0);
        assertNotNull(saved);
        assertEquals("hero01", saved[1]);
        assertEquals("123456", saved[2]);
    }
}
