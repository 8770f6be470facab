/*
 * Drives the role-pick screen through the test wire: a 3021 list holds one taken row (id 9, name
 * "hero") and two empty ones. The test checks that deleting sends 1081 only after the confirm
 * dialog is accepted, with id 9 and 1, and that key 0 then sends a two-item 1081 for the same
 * role.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class PickRoleTest {
    @Test
    public void aRoleIsDeletedAfterConfirmingOrEnteredWithZero() throws Exception {
        Wire.begin();
        Wire.Recorder recorder = Wire.record();
        // One count byte, then seven values per row: 1 + 3 * 7 = 22 slots, and row i starts at 1 +
        // 7 * i, so row 1 begins at slot 8.
        DataValue[] roles = new DataValue[1 + 3 * 7];
        roles[0] = new ByteArg(3);
        for (int i = 0; i < 3; i++) {
            roles[1 + i * 7] = new IntArg(i == 0 ? 9 : 0);
            roles[2 + i * 7] = new IntArg(100100);
            roles[3 + i * 7] = new IntArg(i == 0 ? 10 : 0);
            roles[4 + i * 7] = new ByteArg(0);
            roles[5 + i * 7] = new ShortValue((short) 0);
            roles[6 + i * 7] = new StringArg(i == 0 ? "hero" : "");
            roles[7 + i * 7] = new ByteArg(0);
        }
        Wire.receive(3021, roles);
        GameScreen screen = Phone.waitFor(10);
        for (int i = 0; i < 100 && screen.getCurrentId() != 10024; i++)
            Wire.frames(1);
        assertEquals(10024, screen.getCurrentId());
        // A taken row offers "登入" / "删除人物"; deleting asks first.
        Wire.press(Wire.OK);
        Phone.waitFor(28);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Phone.waitFor(1);
        // The confirm dialog is up, but nothing has been sent yet.
        assertNull(recorder.last(1081));
        Wire.press(Wire.OK);
        Messenger delete = recorder.last(1081);
        assertEquals(9, delete.getInt(1));
        assertEquals(1, delete.getInt(2));
        Wire.frames(15);
        Wire.digit(0);
        Messenger enter = recorder.last(1081);
        assertEquals(2, enter.items.size());
        assertEquals(9, enter.getInt(1));
    }
}
