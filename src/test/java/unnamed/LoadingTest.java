package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class LoadingTest {
    @Test
    public void theSplashFadesOutAndTheLoadingTipWaitsForTheMap() throws Exception {
        Phone.waitFor(109);
        // The splash's subtitle, one line under its title, under the logo, is on the screen.
        java.lang.reflect.Field title = GameManager.class.getDeclaredField("titleY"), line = GameManager.class.getDeclaredField("fontHeight");
        // setAccessible lets the test read both fields whatever their access.
        title.setAccessible(true);
        line.setAccessible(true);
        // titleY stays below zero until the splash lays itself out; up to 100 × 50 ms are waited.
        for (int i = 0; i < 100 && title.getInt(null) < 0; i++)
            Thread.sleep(50);
        assertTrue(title.getInt(null) + 2 * line.getInt(null) <= MainCanvas.screenHeight);
        // Without a key the splash runs its 210 frames and hands over to the game loop.
        for (int i = 0; i < 300 && GameManager.running; i++)
            Thread.sleep(100);
        for (int i = 0; i < 100 && Network.client == null; i++)
            Thread.sleep(50);
        Wire.enter();
        // A new map (3003) shows the tip screen, with the map's tip, over an empty bar until the map is ready (3004).
        Wire.receive(3003, new DataValue[] {new IntArg(1), new IntArg(2), new StringArg("m2"), new StringArg("tip")});
        Phone.waitFor(61);
        // Over five frames the target stays 0 and screen 61 stays on top while the map is not
        // ready.
        assertEquals(0, MainCanvas.targetProgress);
        Wire.frames(5);
        assertEquals(61, ScreenManager.getInstance().getTopScreenId());
        assertEquals(1, ((ItemList) ScreenManager.getInstance().findScreen(61).getWidget(61001)).getItemCount());
        Wire.receive(3004, new DataValue[0]);
        Phone.waitFor(3);
        assertEquals(100, MainCanvas.targetProgress);
    }
}
