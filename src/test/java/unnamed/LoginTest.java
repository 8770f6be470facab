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
        // The keys type on the account field too: 2 3 4 give "adg" (a key commits the last one's letter), a letter keyed
        // after the caret went back one goes in before the last, and the caret goes back no further than the start.
        TextField account = (TextField) login.getWidget(2015);
        Wire.digit(2);
        Wire.digit(3);
        Wire.digit(4);
        // The caret steps back over g, so 5's j goes in before it: adg becomes adjg.
        Wire.press(Wire.LEFT);
        Wire.digit(5);
        assertEquals("adjg", account.getText().toString());
        // Four LEFT presses are one more than the start needs; the caret stays at 0, so 6's m goes
        // first.
        for (int i = 0; i < 4; i++)
            Wire.press(Wire.LEFT);
        Wire.digit(6);
        assertEquals("madjg", account.getText().toString());
        // OK on the account field opens the two-field input.
        Wire.press(Wire.OK);
        // Account, then password, into the two fields.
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
        // The kept record holds the account at index 1 and the password at index 2.
        assertEquals("hero01", saved[1]);
        assertEquals("123456", saved[2]);
    }
}
