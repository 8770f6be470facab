package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class WalkTest {
    @Test
    public void theArrowKeysWalkAndThePlaceGoesToTheServer() throws Exception {
        Wire.Recorder recorder = onMap();
        Player player = GameState.player;
        // From a place already reported: the place goes again only once it changes.
        for (int i = 0; i < 40 && player.updateLastPosition(false); i++)
            Wire.frames(1);
        int x = player.mapX, y = player.mapY;
        hold(Wire.DOWN, 6);
        // DOWN raises both mapX and mapY, so one arrow key moves along a diagonal of the map.
        assertTrue(player.mapX > x && player.mapY > y);
        // Once a second the place goes to the server (when it has changed).
        Messenger place = null;
        // Waits up to 50 turns for a 1005 whose x, value 4, is the new one.
        for (int i = 0; i < 50 && (place == null || place.getInt(4) != player.mapX); i++) {
            Wire.frames(1);
            place = recorder.last(1005);
        }
        assertEquals(player.mapX, place.getInt(4));
        assertEquals(player.mapY, place.getInt(5));

        // A tap on an empty tile walks there.
        x = player.mapX;
        y = player.mapY;
        // A tap 48 pixels below the screen's centre walks the same way as DOWN: both coordinates
        // grow.
        MainCanvas.getInstance().pointerPressed(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + 48);
        MainCanvas.getInstance().pointerReleased(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + 48);
        Wire.frames(40);
        assertTrue(player.mapX > x && player.mapY > y);

        // 原地挂机 (3193, the answer to its menu row): moving ends it, 1047(0) and its notice.
        Wire.receive(3193, new DataValue[] {new ByteArg(1)});
        // pendingRefresh true is the idle mode set by the 3193 answer.
        assertTrue(GameConstants.pendingRefresh);
        hold(Wire.UP, 2);
        assertFalse(GameConstants.pendingRefresh);
        assertEquals(0, recorder.last(1047).getByte(1));

        // Once the key set (3079) is there, 2, 4, 6 and 8 walk while nothing is on them (the help page 110), and run
        // no entry of the quick panel 3015 (8: the world map, 1608); a key with an item uses it (1046) instead.
        Wire.receive(3079, keys(0));
        // Cleared, so that last(1608) can only find a request sent by the digit presses.
        recorder.sent.removeAllElements();
        x = player.mapX;
        y = player.mapY;
        // Up to eight presses of 8, each walking like DOWN, until the player has moved.
        for (int i = 0; i < 8 && player.mapX == x; i++)
            Wire.digit(8);
        assertTrue(player.mapX > x && player.mapY > y);
        assertNull(recorder.last(1608));
        Wire.receive(3079, keys(8));
        // Ten turns let the new key set take the place of the old before the next press.
        Wire.frames(10);
        x = player.mapX;
        Wire.digit(8);
        assertEquals(x, player.mapX);
        // Key 8 carries the item, and 1046 sends its zero-based slot: 8 - 1 = 7.
        assertEquals(7, recorder.last(1046).getByte(1));
    }

    /** 3079: the map's keys 1-9, an item (template 100101) on key n only (0: none). */
    static DataValue[] keys(int n) {
        // Nine keys of four values each (template, item id, name, count): 9 x 4 = 36, key i+1 from
        // 4 x i.
        DataValue[] set = new DataValue[36];
        for (int i = 0; i < 9; i++)
            System.arraycopy(new DataValue[] {new IntArg(i + 1 == n ? 100101 : 0), new IntArg(i + 1 == n ? 31 : 0), new StringArg(i + 1 == n ? "a" : ""),
                    new IntArg(i + 1 == n ? 2 : 0)}, 0, set, 4 * i, 4);
        return set;
    }

    @Test
    public void aPortalSendsTheMapChangeOnceAndTheNewMapTakesThePlayer() throws Exception {
        Wire.Recorder recorder = onMap();
        Player player = GameState.player;
        // A portal to map 2 two tiles up the screen from the player.
        Wire.receive(3016, new DataValue[] {new ByteArg(2), new ShortValue((short) (player.mapX - 2)), new ShortValue((short) (player.mapY - 2))});
        hold(Wire.UP, 8);
        Messenger portal = recorder.last(130);
        assertNotNull(portal);
        // 130's values: the player's id 7, and at 5 the portal's map 2.
        assertEquals(7, portal.getInt(1));
        assertEquals(2, portal.getShort(5));
        // Until the new map is there the player stays put and no second request goes.
        recorder.sent.removeAllElements();
        hold(Wire.UP, 4);
        assertNull(recorder.last(130));

        Wire.world();
        // world() puts the player on map number 1 again at tile 8,8.
        assertEquals(1, TileMap.getInstance().mapNumber);
        assertEquals(8, GameState.player.mapX);
        // On the new map its portals work again.
        recorder = onMap();
        // This portal is at 7,7, one diagonal step up from 8,8.
        Wire.receive(3016, new DataValue[] {new ByteArg(3), new ShortValue((short) 7), new ShortValue((short) 7)});
        hold(Wire.UP, 4);
        assertEquals(3, recorder.last(130).getShort(5));
        // A walk (寻路's 3041) ends with its map: on the new map the player stands where it enters, as after 传送.
        Wire.world();
        // 3041: map 1, tile 8,19; the walk waits in pathQueue for the map to arrive.
        Wire.receive(3041, new DataValue[] {new IntArg(1), new ShortValue((short) 8), new ShortValue((short) 19)});
        assertNotNull(Dispatcher.pathQueue);
        Wire.world();
        int y = GameState.player.mapY;
        // Twenty turns for the queue to run; it empties without moving the player.
        Wire.frames(20);
        assertNull(Dispatcher.pathQueue);
        assertEquals(y, GameState.player.mapY);
    }

    /** On the map with the main menu closed (it is open on arrival), so that the keys walk. */
    static Wire.Recorder onMap() throws Exception {
        // A player already on the map stays there; only a new recorder is put in place.
        Wire.Recorder recorder = GameState.player == null ? Wire.enter() : Wire.record();
        // Screen 50 is a notice; up to three are dismissed, as any key closes one.
        for (int i = 0; i < 3 && ScreenManager.getInstance().getTopScreenId() == 50; i++)
            Wire.press(Wire.OK); // a notice goes on any key
        if (WorldCanvas.getInstance().getWidget(3001).isVisible())
            Wire.press(Wire.BACK);
        return recorder;
    }

    /** Holds a key down for n turns of the game loop. */
    static void hold(int key, int n) throws InterruptedException {
        MainCanvas.getInstance().keyPressed(GameConstants.keyCodes[key]);
        Wire.frames(n);
        MainCanvas.getInstance().keyReleased(GameConstants.keyCodes[key]);
        // Three turns after the release let the loop finish the step.
        Wire.frames(3);
    }
}
