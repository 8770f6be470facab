package unnamed;

import static org.junit.Assert.assertEquals;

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
        Phone.waitFor(10);
        // The only server has one line: OK enters it and lists the (free) role rows.
        Wire.press(Wire.OK);
        for (int i = 0; i < 100 && Phone.waitFor(10).getCurrentId() != 10024; i++)
            Wire.frames(1);
        // A free row offers "创建人物", which shows the name field and the look pickers.
        Wire.press(Wire.OK);
        Phone.waitFor(28);
        Wire.press(Wire.OK);
        GameScreen screen = Phone.waitFor(10);
        assertEquals(10006, screen.getCurrentId());
        Wire.press(Wire.OK);
        Wire.type("hero", null);
        Wire.press(Wire.LEFT_SOFT);
        for (int i = 0; i < 100 && ((Animation[]) ChatPanel.getInstance().petList.elementAt(0))[2].getValue() == 0; i++)
            Wire.frames(1);
        Animation[] row = (Animation[]) ChatPanel.getInstance().petList.elementAt(0);
        assertEquals("hero", row[5].toString());
        assertEquals(10024, screen.getCurrentId());
    }
}
