package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class InlayTest {
    @Test
    public void anItemPickedOnTheInlayPageIsInlaidAndAForgeMaterialForged() throws Exception {
        Wire.Recorder sent = Wire.enter();
        Wire.receive(3030, InventoryTest.items(0));
        // Inlay (17): the left soft key picks the item on the item page (93), the left soft key confirms.
        StorageTest.open(17);
        Wire.press(Wire.LEFT_SOFT);
        Phone.waitFor(93);
        Wire.press(Wire.OK);
        Phone.waitFor(1);
        Wire.press(Wire.LEFT_SOFT);
        Network2 inlaid = sent.last(1009);
        assertEquals(71, inlaid.getInt(1));
        assertEquals(31, inlaid.getInt(3));
        assertEquals(1, inlaid.getByte(4));
        // Forge (19): it asks for its materials; the one under the cursor is forged.
        StorageTest.open(19);
        assertEquals(80, sent.last(1009).getInt(1));
        Wire.receive(3030, InventoryTest.items(4));
        Wire.press(Wire.LEFT_SOFT);
        Wire.press(Wire.LEFT_SOFT);
        Network2 forged = sent.last(1009);
        assertEquals(81, forged.getInt(1));
        assertEquals(31, forged.getInt(3));
    }
}
