package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class WorldMapTest {
    @Test
    public void theWorldMapPicksAPlaceAndAsksToTeleportThere() throws Exception {
        Wire.Recorder recorder = WalkTest.onMap();
        // Main menu, 8 "地图", then 3 "世界地图".
        WorldCanvas world = WorldCanvas.getInstance();
        Wire.press(Wire.OK);
        // The digit is pressed only after the menu shows its first widget selected, or after 20
        // frames at most.
        for (int i = 0; i < 20 && !world.getWidget(3001).isSelected(); i++)
            Wire.frames(1);
        Wire.digit(8);
        for (int i = 0; i < 20 && !world.getWidget(3007).isSelected(); i++)
            Wire.frames(1);
        Wire.digit(3);
        Messenger open = recorder.last(1608);
        // 210000 is page 210 times 1000, the request that opens the world map.
        assertEquals(210000, open.getInt(2));

        // The server sends the map's layers (64 x 2 cells; overlay 8 marks places at columns 4 and 12), then the page.
        byte[] base = new byte[128], overlay = new byte[128];
        for (int i = 0; i < base.length; i++)
            base[i] = 1;
        // Row 1 of the 64-wide layer starts at index 64, so these mark columns 4 and 12 on row 1,
        // the row the place labels below carry.
        overlay[64 + 4] = overlay[64 + 12] = 8;
        Wire.receive(3001, new DataValue[] {new ByteArg(5), new ByteArg(1)}, base);
        Wire.receive(3001, new DataValue[] {new ByteArg(6), new ByteArg(1)}, overlay);
        Wire.receive(3000, new DataValue[] {new IntArg(210)}, layout(210));
        Phone.waitFor(210);
        WorldMap map = WorldMap.getInstance();
        assertEquals(2, map.mapPoints.size());
        // The map starts on the first place, column 4.
        assertEquals(4, map.targetTile[0]);

        // RIGHT goes to the next place and asks for its description.
        Wire.press(Wire.RIGHT);
        assertEquals(12, map.targetTile[0]);
        Messenger info = recorder.last(1608);
        assertEquals(210001, info.getInt(2));
        // Index 3 is the action (2: place info) and index 4 the column.
        assertEquals(2, info.getInt(3));
        assertEquals(12, info.getInt(4));
        // The answer names the place (3040): it is kept and shown.
        Wire.receive(3040, new DataValue[] {new ShortValue((short) 12), new ShortValue((short) 1), new StringArg("p@q")});
        // The kept label joins column, row and name with underscores; the @ in the name stays as
        // sent.
        assertEquals("12_1_p@q", map.tileLabels.elementAt(0));
        // OK offers "寻路" / "传送"; the second asks to teleport there.
        Wire.press(Wire.OK);
        assertNotNull(ScreenManager.getInstance().findScreen(28));
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Messenger teleport = recorder.last(1608);
        // 1 asks to teleport, against 0 (find the way) further down; index 5 is the row.
        assertEquals(1, teleport.getInt(3));
        assertEquals(12, teleport.getInt(4));
        assertEquals(1, teleport.getInt(5));
        // "寻路": the server's path target (3041) closes the map and the player walks there.
        Wire.press(Wire.OK);
        // The second OK picks the first option, 寻路, so the request carries 0.
        Wire.press(Wire.OK);
        assertEquals(0, recorder.last(1608).getInt(3));
        // 3041 names map 1 and tile (12, 8); the player's x is then expected to reach 12.
        Wire.receive(3041, new DataValue[] {new IntArg(1), new ShortValue((short) 12), new ShortValue((short) 8)});
        assertNull(ScreenManager.getInstance().findScreen(210));
        // Up to 100 frames for the walk's path to be used up.
        for (int i = 0; i < 100 && Dispatcher.pathQueue != null; i++)
            Wire.frames(1);
        // The tile walked to is the one sent (1005) and shown.
        for (int i = 0; i < 30 && (recorder.last(1005) == null || recorder.last(1005).getInt(4) != 12); i++)
            Wire.frames(1);
        assertEquals(12, GameState.player.mapX);
        assertEquals(12, recorder.last(1005).getInt(4));
        // 5 on the map, the quick panel's 传送列表 (as 地图 → 传送), opens the list 45, which asks
        // for its places; its 确定 goes to the one picked.
        Wire.digit(5);
        Phone.waitFor(45);
        assertEquals(45000, recorder.last(1608).getInt(2));
        // One row, "m1" with value 0 and row code 20, for the list 45003.
        Wire.receive(3018, new DataValue[] {new IntArg(45003), new StringArg(""), new StringArg("m1"), new IntArg(20), new IntArg(0), new IntArg(0), new IntArg(0)});
        Wire.press(Wire.LEFT_SOFT);
        assertEquals(45001, recorder.last(1608).getInt(2));
    }

    /**
     * Reads the page's .ui layout from the test class path; a missing file gives a null stream and
     * a NullPointerException at the read.
     */
    static byte[] layout(int key) throws Exception {
        InputStream in = WorldMapTest.class.getResourceAsStream("/" + key + ".ui");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;)
            out.write(b);
        return out.toByteArray();
    }
}
