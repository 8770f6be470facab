/*
 * Walks the service menu to the mailed-items entry, takes its take-all row, and checks the 1608
 * request it sends; then it feeds the mail page 301 one row and checks that the left soft key
 * sends 1608 with 301096.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class MailTest {
    @Test
    public void allMailedItemsAreTakenThroughTheServicePage() throws Exception {
        Wire.Recorder sent = Wire.enter();
        Wire.menu("\u670d\u52a1", "\u7269\u54c1\u63d0\u53d6");
        Wire.take((ListWidget) Wire.shown(29).getWidget(28001), "\u5168\u90e8\u63d0\u53d6");
        Messenger page = sent.last(1608);
        assertEquals(2, ((DataValue) page.items.elementAt(1)).getValue());
        assertEquals(301097, ((DataValue) page.items.elementAt(2)).getValue());
        // The mail page 301 (its rows come from 提取物品): its left soft key takes the mail shown.
        Wire.receive(3000, new DataValue[] {new IntArg(301)}, server.GameServer.layout(301));
        Phone.waitFor(301);
        // A single row, "x", gives the page a mail under the cursor for the left soft key to take.
        ServerPageTest.rows(301, "", 0, new String[] {"x"});
        Wire.press(Wire.LEFT_SOFT);
        assertEquals(301096, sent.last(1608).getInt(2));
    }
}
