package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class InlayTest {
    /** The item page's first item, then the left soft key on the confirmation. */
    static void pickAndConfirm() throws Exception {
        Phone.waitFor(93);
        Wire.press(Wire.OK);
        Phone.waitFor(1);
        Wire.press(Wire.LEFT_SOFT);
    }

    @Test
    public void anItemPickedOnTheInlayPageIsInlaidAndAForgeMaterialForged() throws Exception {
        Wire.Recorder sent = Wire.enter();
        Wire.receive(3030, InventoryTest.items(0));
        // Inlay (17): its rows come in pairs (a slot's name, what it holds: the pet's id, 1 when filled).
        StorageTest.open(17);
        // 22 values: the list id 17003, a title, then four slots of five values each (2 + 4 × 5 =
        // 22).
        DataValue[] rows = new DataValue[22];
        rows[0] = new IntArg(17003);
        rows[1] = new StringArg("");
        for (int i = 0; i < 4; i++)
            System.arraycopy(new DataValue[] {new StringArg(""), new IntArg(0), new IntArg(201), new IntArg(i == 1 ? 1 : 0), new IntArg(0)}, 0, rows, 2 + 5 * i, 5);
        Wire.receive(3018, rows);
        // The empty second slot: the left soft key picks the item on the item page (93), the left soft key confirms.
        Wire.press(Wire.DOWN);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.LEFT_SOFT);
        pickAndConfirm();
        Messenger inlaid = sent.last(1009);
        // 31 is the first item's id from InventoryTest.items; byte 4 is the slot, 2 here and 1 for
        // the first slot below.
        assertEquals(71, inlaid.getInt(1));
        assertEquals(201, inlaid.getInt(2));
        assertEquals(31, inlaid.getInt(3));
        assertEquals(2, inlaid.getByte(4));
        // The filled first slot: 镶嵌 on its menu replaces what it holds (145).
        Wire.press(Wire.UP);
        Wire.press(Wire.UP);
        Wire.press(Wire.LEFT_SOFT);
        Wire.press(Wire.OK);
        pickAndConfirm();
        // 145 replaces what a filled slot holds, where 71 filled an empty one.
        assertEquals(145, sent.last(1009).getInt(1));
        assertEquals(1, sent.last(1009).getByte(4));
        // Forge (19): it asks for its materials; the one under the cursor is forged.
        StorageTest.open(19);
        // Opening the forge sends 1009(80) for its materials; 81 then forges the item under the
        // cursor, again 31.
        assertEquals(80, sent.last(1009).getInt(1));
        Wire.receive(3030, InventoryTest.items(4));
        Wire.press(Wire.LEFT_SOFT);
        Wire.press(Wire.LEFT_SOFT);
        Messenger forged = sent.last(1009);
        assertEquals(81, forged.getInt(1));
        assertEquals(31, forged.getInt(3));
    }
}
