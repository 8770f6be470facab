package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class SettingsTest {
    @Test
    public void aChangedSettingIsSavedToTheRecordStoreOnLeaving() throws Exception {
        Wire.Recorder sent = Wire.enter();
        int line = WorldCanvas.lineSetting;
        Wire.menu("\u7cfb\u7edf", "\u7cfb\u7edf\u8bbe\u7f6e");
        Phone.waitFor(23);
        // OK steps the focused first row; the right soft key leaves the page and saves all twelve.
        Wire.press(Wire.OK);
        Wire.press(Wire.BACK);
        assertNull(ScreenManager.getInstance().findScreen(23));
        String saved = RecordStore.readString("PET_OL_SystemSet", 1);
        assertEquals((line + 1) % 4 + "|", saved.substring(0, 2));
        assertEquals(12, Utils.split(saved, "|").length);

        // "解锁" without a lock only says so: no password is asked for or sent.
        Wire.menu("\u7cfb\u7edf", "\u5b89\u5168\u9501");
        Wire.take((ListWidget) Wire.shown(29).getWidget(28001), "\u89e3\u9501");
        assertNull(ScreenManager.getInstance().findScreen(1));
        assertNull(sent.last(1608));
    }
}
