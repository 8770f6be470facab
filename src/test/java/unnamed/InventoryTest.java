package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class InventoryTest {
    /** 3030 rows of two items (ids 31, 32, "a", "b", two of each, price 50, crystal price 10). */
    static DataValue[] items(int list) {
        // 21 values: the list byte, then two items of ten values each (1 + 2 × 10 = 21).
        DataValue[] values = new DataValue[21];
        values[0] = new ByteArg(list);
        for (int i = 0; i < 2; i++)
            System.arraycopy(new DataValue[] {new IntArg(31 + i), new IntArg(100101 + i), new StringArg(i == 0 ? "a" : "b"), new ShortValue((short) 2),
                    new ByteArg(0), new ShortValue((short) 0), new IntArg(50), new IntArg(10), new ShortValue((short) 1), new ByteArg(0)}, 0, values, 1 + 10 * i, 10);
        return values;
    }

    @Test
    public void theBagListsItsItemsAndUsesOne() throws Exception {
        Wire.Recorder sent = Wire.enter();
        // Main menu, row 1: the bag asks for the items of its first page.
        Wire.press(Wire.OK);
        Wire.digit(1);
        GameScreen bag = Phone.waitFor(5);
        assertEquals(61, sent.last(1009).getInt(1));
        Wire.receive(3030, items(1));
        // RIGHT moves to the second item, whose label reads its name and count.
        Wire.press(Wire.RIGHT);
        assertEquals("b x2", ((Label) bag.getWidget(5012)).getText());
        // Left soft key: the item's menu; its first entry uses one.
        Wire.press(Wire.LEFT_SOFT);
        Wire.press(Wire.OK);
        // 3 carries the item under the cursor, 32, and the amount 1.
        assertEquals(32, sent.last(3).getInt(1));
        assertEquals(1, sent.last(3).getInt(2));
        // The answer ends the wait; the tab 二 asks for its page.
        Wire.receive(3030, items(1));
        Wire.press(Wire.UP);
        Wire.press(Wire.RIGHT);
        Wire.press(Wire.OK);
        assertEquals(61, sent.last(1009).getInt(1));
        // Byte 2 is the tab's index: 1 for the second tab.
        assertEquals(1, sent.last(1009).getByte(2));
    }
}
