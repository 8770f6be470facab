package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class CreateRoleTest {
    @Test
    public void aNamedRoleIsCreatedInAFreeRow() throws Exception {
        Wire.serve();
        Wire.begin();
        Wire.press(Wire.OK);
        roleList();
        // A free row offers "创建人物", which shows the name field and the look pickers.
        Wire.press(Wire.OK);
        Phone.waitFor(28);
        Wire.press(Wire.OK);
        GameScreen screen = Phone.waitFor(10);
        // The panel opens with the focus on the name field 10006.
        assertEquals(10006, screen.getCurrentId());
        // "随机": the server's name fills the name field.
        Wire.press(Wire.RIGHT);
        Wire.press(Wire.OK);
        Wire.frames(10);
        assertTrue(((TextField) screen.getWidget(10006)).getText().length() > 0);
        Wire.press(Wire.OK);
        Wire.type("hero", null);
        Wire.press(Wire.LEFT_SOFT);
        // Polls up to 100 frames until the first row's third value is no longer 0, which marks the
        // new role.
        for (int i = 0; i < 100 && ((DataValue[]) ChatPanel.getInstance().roleList.elementAt(0))[2].getValue() == 0; i++)
            Wire.frames(1);
        DataValue[] row = (DataValue[]) ChatPanel.getInstance().roleList.elementAt(0);
        assertEquals("hero", row[5].toString());
        // After creation the focus goes back to the role list 10024.
        assertEquals(10024, screen.getCurrentId());
        // A name in use is refused with a notice; the panel stays open.
        Wire.press(Wire.RIGHT);
        Wire.press(Wire.OK);
        Phone.waitFor(28);
        Wire.press(Wire.OK);
        Wire.press(Wire.OK);
        Wire.type("hero", null);
        Wire.press(Wire.LEFT_SOFT);
        Phone.waitFor(50);
        // The focus stays on the name field.
        assertEquals(10006, screen.getCurrentId());
        Wire.press(Wire.BACK);
        Wire.press(Wire.BACK);
        assertEquals(10024, Phone.waitFor(10).getCurrentId());
    }

    /** On the server list: OK, then "一线" of the server's two lines, lists the role rows. */
    static void roleList() throws Exception {
        Phone.waitFor(10);
        Wire.press(Wire.OK);
        Phone.waitFor(28);
        Wire.press(Wire.OK);
        // Polls up to 100 frames for the role list 10024.
        for (int i = 0; i < 100 && Phone.waitFor(10).getCurrentId() != 10024; i++)
            Wire.frames(1);
    }
}
