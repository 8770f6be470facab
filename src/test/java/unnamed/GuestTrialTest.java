package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class GuestTrialTest {
    @Test
    public void aGuestTrialLogsInAndListsTheServers() throws Exception {
        Wire.serve();
        Wire.begin();
        // Without a saved login the first entry of the start menu is the guest trial.
        Wire.press(Wire.OK);
        GameScreen servers = Phone.waitFor(10);
        assertNotNull(servers.getSlotData(9));
        assertEquals(1, ((java.util.Vector) servers.getSlotData(9)).size());
    }
}
