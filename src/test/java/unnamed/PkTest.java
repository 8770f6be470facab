package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class PkTest {
    @Test
    public void aDuelIsAskedOfANearbyPlayerAndAgreedToAndTheArenaWantsLevel20() throws Exception {
        Wire.Recorder sent = Wire.enter();
        // 演武场, the server's row of 竞技 (3024), lets in from level 20 (1608(2, 65000, id)); below it, a notice.
        Wire.receive(3024, new DataValue[] {new ByteArg(3), new StringArg("0"), new StringArg("1"), new StringArg("\u7ade\u6280@\u6f14\u6b66\u573a")});
        // Level 19 is one below the arena's 20, so the pick below sends nothing.
        Wire.receive(3031, new DataValue[] {new ByteArg(5), new ByteArg(19)});
        Wire.menu("\u7ade\u6280", "\u6f14\u6b66\u573a");
        assertNull(sent.last(1608));
        Thread.sleep(1500);
        Wire.receive(3031, new DataValue[] {new ByteArg(5), new ByteArg(20)});
        Wire.menu("\u7ade\u6280", "\u6f14\u6b66\u573a");
        // At level 20 the same pick sends 1608 with 65000 in its third value.
        assertEquals(65000, sent.last(1608).getInt(2));
        assertEquals(7, sent.last(1608).getInt(3));
        // A player named "rival" with id 9, whose id the duel request carries last.
        Wire.other(9, "rival", 9, 8);
        Wire.menu("\u7ade\u6280", "PK");
        // The players nearby are listed; taking one opens the player panel, whose "PK" row asks for the duel.
        Wire.take((ListWidget) Phone.waitFor(28).getWidget(28001), "rival");
        Wire.take((ListWidget) WorldCanvas.getInstance().getWidget(3009), "PK");
        Messenger duel = sent.last(1158);
        // 1158 asking for a duel: 2, then 7, then the rival's 9.
        assertEquals(2, ((DataValue) duel.items.elementAt(1)).getValue());
        assertEquals(7, ((DataValue) duel.items.elementAt(2)).getValue());
        assertEquals(9, ((DataValue) duel.items.elementAt(3)).getValue());
        // Asked by another player (3050 kind 31, from one off the map): OK agrees to the duel with the asker.
        Wire.receive(3050, new DataValue[] {new ByteArg(31), new IntArg(30), new StringArg("bob"), new StringArg("PK"), new ByteArg(0)});
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        // 6 in the second value marks the agreement.
        assertEquals(6, sent.last(1158).getInt(1));
        assertEquals(7, sent.last(1158).getInt(2));
        assertEquals(30, sent.last(1158).getInt(3));
    }
}
