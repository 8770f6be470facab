package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class PkTest {
    @Test
    public void aDuelIsAskedOfANearbyPlayerFromThePkMenu() throws Exception {
        Wire.Recorder sent = Wire.enter();
        Wire.other(9, "rival", 9, 8);
        Wire.menu("\u7ade\u6280", "PK");
        // The players nearby are listed; taking one opens the player panel, whose "PK" row asks for the duel.
        Wire.take((ListWidget) Phone.waitFor(28).getWidget(28001), "rival");
        Wire.take((ListWidget) WorldCanvas.getInstance().getWidget(3009), "PK");
        Network2 duel = sent.last(1158);
        assertEquals(2, ((Animation) duel.items.elementAt(1)).getValue());
        assertEquals(7, ((Animation) duel.items.elementAt(2)).getValue());
        assertEquals(9, ((Animation) duel.items.elementAt(3)).getValue());
    }
}
