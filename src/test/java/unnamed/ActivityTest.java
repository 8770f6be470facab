package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class ActivityTest {
    @Test
    public void serverRowsOfTheMainMenuAreSentBackAndBountiesWaitForLevel30() throws Exception {
        Wire.begin();
        // Recording starts before the server row arrives, so every later send is captured.
        Wire.Recorder sent = Wire.record();
        // The server adds a main-menu row before the world is entered.
        Wire.receive(3024, new DataValue[] {new ByteArg(2), new StringArg("k@\u6bcf\u65e5\u7b7e\u5230"), new StringArg("k")});
        Wire.world();
        Wire.menu("\u6bcf\u65e5\u7b7e\u5230", null);
        Messenger row = sent.last(1612);
        assertEquals(2, ((DataValue) row.items.elementAt(1)).getValue());
        assertEquals("\u6bcf\u65e5\u7b7e\u5230", row.items.elementAt(2).toString());

        // "悬赏任务" under "特殊玩法" needs level 30: at 20 nothing is sent.
        Wire.menu("\u6d3b\u52a8", "\u7279\u6b8a\u73a9\u6cd5");
        Wire.take((ListWidget) Wire.shown(29).getWidget(28001), "\u60ac\u8d4f\u4efb\u52a1");
        assertNull(sent.last(2406));
        Phone.waitFor(50);
        // At level 30 the server's answer opens the bounty list 159; OK takes the task picked (2406(3, row)).
        Wire.receive(3000, new DataValue[] {new IntArg(159)}, WorldMapTest.layout(159));
        Phone.waitFor(159);
        ServerPageTest.rows(159, "", 0, new String[] {"a", "b"});
        Wire.press(Wire.OK);
        // sent.last(2406) was null before, so this 2406 can only come from OK on list 159.
        assertEquals(3, sent.last(2406).getInt(1));
    }
}
