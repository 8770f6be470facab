package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class GuestTrialTest {
    @Test
    public void aGuestTrialLogsInAndListsTheServers() throws Exception {
        Wire.serve();
        Wire.begin();
        // The access point kept from screen 2 (移动CMNET): the trial posts to the server itself.
        Utils.saveNetSetting(1, "CMNET");
        // Without a saved login the first entry of the start menu is the guest trial.
        Wire.press(Wire.OK);
        GameScreen servers = Phone.waitFor(10);
        // The trial posts directly, not through a gateway.
        assertTrue(GameManager.directAccess);
        assertNotNull(servers.getSlotData(9));
        // The server's reply lists a single server.
        assertEquals(1, ((java.util.Vector) servers.getSlotData(9)).size());
    }
}
