package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The jar's made resources, read by the game's own readers. */
@RunWith(Phone.class)
public class ResourceTest {
    @Test
    public void settingsFilesGiveTheServerAddressAndClientValues() throws Exception {
        Phone.waitFor(109);
        // connect_b.o holds five numbers in their 1- and 2-byte forms: 127.0.0.1:8080.
        assertEquals("127.0.0.1:8080", GameManager.readServerAddress("socket://", false));
        assertEquals("socket://127.0.0.1:8080", GameManager.readServerAddress("socket://", true));
        // client.o: a string item, then numbers; the third is the tap debounce.
        assertEquals("client", GameManager.readClientConfig());
        assertEquals(300, GameConstants.maxColumns);
    }

    @Test
    public void aLayoutGivesTheScreenItsWidgetsAtTheirPlaces() throws Exception {
        GameScreen menu = Phone.waitFor(109);
        Widget rows = menu.getWidget(109002);
        assertTrue(rows instanceof ContainerWidget);
        // The start menu's grid has three columns: the entry text sits in the middle one.
        assertEquals(3, ((ContainerWidget) rows).colWidths.length);
        // The grid has the focus: the arrow keys move its cursor.
        assertEquals(109002, menu.getCurrentId());
        // A screen the code loads on demand comes from its own layout file.
        GameScreen tip = ScreenManager.getInstance().showScreen(61);
        assertEquals(61000, tip.getId());
        assertTrue(tip.getWidget(61001) instanceof ItemList);
        ScreenManager.getInstance().finishScreen(61);
        assertEquals(109, ScreenManager.getInstance().getTopScreenId());
    }
}
