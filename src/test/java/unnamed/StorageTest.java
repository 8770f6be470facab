package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class StorageTest {
    /** The server opens the page with this key (3000 with its layout). */
    static void open(int key) throws Exception {
        // The layout comes from the test resource named by the key, e.g. /4.ui for the storage
        // page; it must exist on the test classpath.
        InputStream in = StorageTest.class.getResourceAsStream("/" + key + ".ui");
        ByteArrayOutputStream layout = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;)
            layout.write(b);
        // The layout bytes go as the packet's tail, after the key.
        Wire.receive(3000, new DataValue[] {new IntArg(key)}, layout.toByteArray());
        Phone.waitFor(key);
    }

    @Test
    public void theStorageStoresTheAmountKeyedIn() throws Exception {
        Wire.Recorder sent = Wire.enter();
        // The server opens the storage page (3000 with its layout).
        open(4);
        assertEquals(40, sent.last(1009).getInt(1));
        // The storage is empty; the bag holds items 31 and 32.
        Wire.receive(3030, new DataValue[] {new ByteArg(2)});
        Wire.receive(3030, InventoryTest.items(0));
        // Left soft key: "存入" / "取出"; the first picks a bag item on the item page, then stores the amount keyed in.
        Wire.press(Wire.LEFT_SOFT);
        Wire.press(Wire.OK);
        Phone.waitFor(93);
        // RIGHT moves from the bag's item 31 to 32, hence 32 as the stored packet's second value.
        Wire.press(Wire.RIGHT);
        Wire.press(Wire.OK);
        Wire.digit(1);
        Wire.press(Wire.LEFT_SOFT);
        Messenger stored = sent.last(1009);
        assertEquals(10, stored.getInt(1));
        assertEquals(32, stored.getInt(2));
        assertEquals(1, stored.getInt(3));
        // A tap on 存钱 focuses it and runs the left soft key, whose 存入 / 取出 menu showMenu places on the grid only (it threw).
        GameScreen storage = ScreenManager.getInstance().findScreen(4);
        Widget money = storage.getWidget(4006);
        // The tap goes two pixels inside the widget's corner, so it falls within its bounds.
        GameManager.handleClick(storage, money.x + 2, money.y + 2);
        Wire.shown(1);
        // A digit keyed after the caret went back one goes in before the last.
        Wire.digit(1);
        Wire.digit(2);
        // After 1 and 2 the caret steps back before the 2, so 5 goes between them: 152.
        Wire.press(Wire.LEFT);
        Wire.digit(5);
        Wire.press(Wire.LEFT_SOFT);
        assertEquals(152, sent.last(10).getInt(2));
    }
}
