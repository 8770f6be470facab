package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class TradeTest {
    @Test
    public void anItemTradeIsAskedForAcceptedFilledAndAgreed() throws Exception {
        Wire.Recorder sent = Wire.enter();
        // bob's player panel, row 6 (交易), then 物品交易 (2): trade mode 1 with bob.
        Wire.other(20, "bob", 8, 8);
        Wire.press(Wire.BACK);
        Wire.other(20, "bob", 8, 8);
        Wire.press(Wire.OK);
        Wire.press(Wire.OK);
        Wire.digit(6);
        Wire.digit(2);
        // 1056: sub-command 1 asks, then bob's id 20, then the trade mode 1.
        Messenger ask = sent.last(1056);
        assertEquals(1, ask.getInt(1));
        assertEquals(20, ask.getInt(2));
        assertEquals(1, ask.getInt(3));
        // A trade asked by one who is not on the map (carl) is not shown: its answer goes to the asker on the map.
        int top = ScreenManager.getInstance().getTopScreenId();
        // Kind 3 from carl (21), for whom no 3006 has put a player on the map.
        Wire.receive(3050, new DataValue[] {new ByteArg(3), new IntArg(21), new StringArg("carl"), new StringArg("请求交易"), new ByteArg(0)});
        Wire.frames(5);
        // The same screen on top after five turns means no prompt was opened for carl.
        assertEquals(top, ScreenManager.getInstance().getTopScreenId());
        // bob asks for a pet trade (mode 0): OK accepts it with the same mode.
        Wire.receive(3050, new DataValue[] {new ByteArg(3), new IntArg(20), new StringArg("bob"), new StringArg("请求宠物交易"), new ByteArg(0)});
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        Messenger answer = sent.last(1056);
        assertEquals(2, answer.getInt(1));
        assertEquals(20, answer.getInt(2));
        // The answer carries mode 0, the mode of bob's request, not the 1 this player asked for.
        assertEquals(0, answer.getInt(3));
        // The server opens the trade 20 (the craft page 13 seen before leaves its layout as it is): up to the bag grid (its
        // item under the cursor named on 20012), OK on an item, 放入 offers it; what the other puts in (3030 list 5) fills
        // the grid, until 背包 shows the bag again; the left soft key agrees.
        Wire.receive(3000, new DataValue[] {new IntArg(13)}, WorldMapTest.layout(13));
        Phone.waitFor(13);
        Wire.press(Wire.BACK);
        // The bag is loaded before the trade screen opens: item 31, two of it, named a.
        Wire.receive(3030, InventoryTest.items(0));
        Wire.receive(3000, new DataValue[] {new IntArg(20)}, WorldMapTest.layout(20));
        Wire.press(Wire.UP);
        Label named = (Label) Phone.waitFor(20).getWidget(20012);
        assertEquals("a x2", named.text);
        Wire.press(Wire.OK);
        Wire.press(Wire.OK);
        Messenger offer = sent.last(1056);
        assertEquals(5, offer.getInt(1));
        assertEquals(31, offer.getInt(2));
        assertEquals(2, offer.getInt(3));
        // The other's list 5 has value 3, the name, set to c, so the grid's label tells the two
        // lists apart.
        DataValue[] theirs = InventoryTest.items(5);
        theirs[3] = new StringArg("c");
        Wire.receive(3030, theirs);
        assertEquals("c x2", named.text);
        // DOWN then UP leaves the grid and comes back, and it shows the own bag again.
        Wire.press(Wire.DOWN);
        Wire.press(Wire.UP);
        assertEquals("a x2", named.text);
        // bob's silver (3080) shows in 20022; the silver typed into 20021, under the grid's buttons, goes with the agreement.
        Wire.receive(3080, new DataValue[] {new IntArg(50)});
        assertEquals("50", ((Label) ScreenManager.getInstance().findScreen(20).getWidget(20022)).getText());
        // Two DOWNs from the grid reach 20021; the 3 keyed there is 1056(6)'s third value.
        Wire.press(Wire.DOWN);
        Wire.press(Wire.DOWN);
        Wire.digit(3);
        Wire.press(Wire.LEFT_SOFT);
        assertEquals(6, sent.last(1056).getInt(1));
        assertEquals(3, sent.last(1056).getInt(3));
        // Trade over (3070): the screen closes without sending a cancel.
        Wire.receive(3070, new DataValue[0]);
        assertEquals(null, ScreenManager.getInstance().findScreen(20));
        // Still 6, the agreement: the close on 3070 sent nothing after it.
        assertEquals(6, sent.last(1056).getInt(1));
        // The sale listing 51: its back key closes it; OK on its item cell opens the bag's items (93), the pick fills it, the
        // left soft key lists it.
        Wire.receive(3000, new DataValue[] {new IntArg(51)}, WorldMapTest.layout(51));
        Phone.waitFor(51);
        Wire.press(Wire.BACK);
        assertEquals(null, ScreenManager.getInstance().findScreen(51));
        Wire.receive(3000, new DataValue[] {new IntArg(51)}, WorldMapTest.layout(51));
        Phone.waitFor(51);
        Wire.press(Wire.OK);
        Phone.waitFor(93);
        Wire.press(Wire.OK);
        Wire.press(Wire.LEFT_SOFT);
        assertEquals(6, sent.last(1520).getInt(1));
        assertEquals(31, sent.last(1520).getInt(2));
        // A pet's rent: its terms (3077) list the bag's items of template 100101 on 64, whose 购买 pays with one (1403(17));
        // the owner's yes to the prompt (3050 kind 46) sends the terms back with the asker (1403(18)).
        Wire.receive(3077, rent(20, 100101));
        Phone.waitFor(64);
        Wire.press(Wire.OK);
        Wire.digit(2);
        assertEquals(17, sent.last(1403).getInt(1));
        assertEquals(31, sent.last(1403).getInt(3));
        // 31 is the bag's item of template 100101; 9 is rent()'s fifth value.
        assertEquals(9, sent.last(1403).getInt(5));
        // rent(31, 0) puts 31 in the other's place; 1403(18) sends it back as its second value,
        // with the asker 20 from the 3050.
        Wire.receive(3077, rent(31, 0));
        Wire.receive(3050, new DataValue[] {new ByteArg(46), new IntArg(20), new StringArg("bob"), new StringArg("租借"), new ByteArg(0)});
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        assertEquals(18, sent.last(1403).getInt(1));
        assertEquals(31, sent.last(1403).getInt(2));
        assertEquals(20, sent.last(1403).getInt(3));
    }

    /**
     * 3077 values: 0, the other's id, the template, 0, 9, 1, then three 0s.
     */
    static DataValue[] rent(int other, int template) {
        return new DataValue[] {new IntArg(0), new IntArg(other), new IntArg(template), new IntArg(0), new IntArg(9), new IntArg(1), new IntArg(0), new IntArg(0), new IntArg(0)};
    }
}
