package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

@RunWith(Phone.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PetTest {
    /**
     * Static, so the recorder set by the first test serves the later ones.
     */
    private static Wire.Recorder sent;

    /** The map with no page open: the first test enters the world, the others go on from there. */
    static void map() throws Exception {
        if (sent == null)
            sent = Wire.enter();
        else
            ScreenManager.getInstance().closeAllExcept(0);
        // A request left unanswered keeps the keys waiting.
        MainCanvas.setNetworkWait(false, false);
        Phone.waitFor(3);
        // 3001, if still showing, is closed with BACK, so each test starts from the bare map.
        if (WorldCanvas.getInstance().getWidget(3001).isVisible())
            Wire.press(Wire.BACK);
    }
    /** 3033: a pet (id, sprite, then Pet attributes 0 id, 1 sprite, 2 owner, 3 name, 7 state). */
    static DataValue[] pet(int id, String name, int state) {
        DataValue[] values = Wire.unit("IIISHBIBIIHIII", id, "", 0, 0, new int[] {0, 1, 2, 3, 7},
                new Object[] {new Integer(id), new Integer(100100), new Integer(7), name, new Integer(state)});
        // 3033 sends the sprite 100100 as its second value, in place of the unit's own.
        values[1] = new IntArg(100100);
        // 3033 takes the id and sprite, then 14 attributes from index 6: 2 + 14 = 16.
        DataValue[] packet = new DataValue[2 + 14];
        packet[0] = values[0];
        packet[1] = values[1];
        System.arraycopy(values, 6, packet, 2, 14);
        return packet;
    }

    /** 3162: a mount, as a pet with the pet linked to it after its sprite. */
    static DataValue[] mount(int id, int state, int linked) {
        DataValue[] pet = pet(id, "horse", state), packet = new DataValue[pet.length + 1];
        System.arraycopy(pet, 0, packet, 0, 2);
        // The linked id goes at index 2; the pet's values after it move up one, 17 in all.
        packet[2] = new IntArg(linked);
        System.arraycopy(pet, 2, packet, 3, pet.length - 2);
        return packet;
    }

    /** 3160: a pet's data (BattleMenu.petData: 0 id, 1 sprite, 10 no look overlays), then the texts of the four tabs. */
    static DataValue[] data(int id) {
        // 15 values: 11 ints of petData, only the id non-zero, then the texts tab 1 to tab 4.
        DataValue[] values = new DataValue[15];
        for (int i = 0; i < 11; i++)
            values[i] = new IntArg(i == 0 ? id : 0);
        for (int i = 11; i < 15; i++)
            values[i] = new StringArg("tab " + (i - 10));
        return values;
    }

    @Test
    public void thePetListShowsThePetWhoseDataIsViewedRenamedAndReleased() throws Exception {
        map();
        Wire.receive(3033, pet(70, "fox", 0));
        // Main menu row 3 (pets), its first entry: the pet list 47, a portrait and its text.
        Wire.press(Wire.OK);
        Wire.digit(3);
        Wire.digit(1);
        GameScreen list = Phone.waitFor(47);
        assertEquals(70, Dispatcher.getSelectedId(list));
        assertNotNull(((ContainerWidget) list.getWidget(47003)).getCell(1));
        // Left soft key: the pet's actions; the first one asks for its data, shown on screen 8.
        Wire.press(Wire.LEFT_SOFT);
        Wire.press(Wire.OK);
        assertEquals(70, sent.last(1127).getInt(2));
        Wire.receive(3160, data(70));
        GameScreen status = Phone.waitFor(8);
        assertEquals(1, ((ItemList) status.getWidget(8005)).getItemCount());
        // OK there: the pet's menu; 改名 asks for the name and sends it.
        Wire.press(Wire.OK);
        Wire.take((ListWidget) Wire.shown(28).getWidget(28001), "\u6539\u540d");
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        Wire.type("ahu", null);
        Wire.press(Wire.LEFT_SOFT);
        assertEquals("ahu", sent.last(1130).getString(3));
        // 训练, confirmed, sends 1129(3).
        Wire.press(Wire.OK);
        Wire.take((ListWidget) Wire.shown(28).getWidget(28001), "\u8bad\u7ec3");
        Phone.waitFor(1);
        Wire.press(Wire.LEFT_SOFT);
        assertEquals(3, sent.last(1129).getInt(1));
        // 放生, confirmed, releases it; the server's 3034 takes it off the list.
        Wire.press(Wire.OK);
        Wire.take((ListWidget) Wire.shown(28).getWidget(28001), GameConstants.menuLabels[109]);
        Phone.waitFor(1);
        Wire.press(Wire.LEFT_SOFT);
        Messenger release = sent.last(1130);
        assertEquals(1, release.getInt(1));
        assertEquals(70, release.getInt(3));
        Wire.receive(3034, new DataValue[] {new IntArg(70)});
        // The removal can land some frames later; up to 50 frames are run.
        for (int i = 0; i < 50 && GameState.activePets.size() > 0; i++)
            Wire.frames(1);
        assertEquals(0, GameState.activePets.size());
        // The portrait cell is emptied and the list no longer selected.
        assertNull(((ContainerWidget) list.getWidget(47003)).getCell(1));
        assertFalse(list.getWidget(47003).isSelected());
    }

    @Test
    public void aMountIsListedAndRidden() throws Exception {
        map();
        Wire.receive(3162, mount(80, 0, 0));
        Wire.menu("\u5ba0\u7269", "\u5750\u9a91\u5217\u8868");
        assertEquals(80, Dispatcher.getSelectedId(Phone.waitFor(47)));
        Wire.press(Wire.LEFT_SOFT);
        Wire.take((ListWidget) Wire.shown(28).getWidget(28001), "\u9a91\u4e58");
        Messenger ride = sent.last(1130);
        // 10 rides; the mount id 80 and 1 follow.
        assertEquals(10, ride.getInt(1));
        assertEquals(80, ride.getInt(2));
        assertEquals(1, ride.getInt(3));
        // Ridden, it is linked to a pet of the role: its row reads 骑乘 (BattleMenu.fillPageEntries).
        Wire.receive(3033, pet(70, "fox", 0));
        Wire.receive(3162, mount(80, 1, 70));
        // The second 3162 links mount 80 to pet 70, which must already be known, so 70 is received
        // first.
        assertNotNull(GameState.findPet(((Pet) GameState.mountEntries.elementAt(0)).linkedId));
    }

    @Test
    public void twoPetsPutOnTheFusionPageAreFusedASlotIsEmptiedAndTheAptitudeSearchIsSent() throws Exception {
        map();
        Wire.receive(3033, pet(70, "fox", 0));
        Wire.receive(3033, pet(71, "cat", 0));
        Wire.receive(3166, new DataValue[] {new IntArg(70), new StringArg("a"), new IntArg(50), new IntArg(71), new StringArg("b"), new IntArg(50)});
        // The server pushes the fusion page 105; OK on each slot lists the pets, OK puts one there.
        java.io.InputStream layout = PetTest.class.getResourceAsStream("/105.ui");
        byte[] bytes = new byte[layout.available()];
        new java.io.DataInputStream(layout).readFully(bytes);
        Wire.receive(3000, new DataValue[] {new IntArg(105)}, bytes);
        GameScreen fusion = Phone.waitFor(105);
        Wire.press(Wire.OK);
        Phone.waitFor(47);
        Wire.press(Wire.OK);
        // The focus is set straight to the second slot.
        fusion.setFocus(105004);
        Wire.press(Wire.OK);
        Phone.waitFor(47);
        // DOWN picks the second pet, 71.
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        // OK on a filled slot: its menu; 解散 empties it and the preview cell, OK fills it again.
        Wire.press(Wire.OK);
        Wire.take((ListWidget) Wire.shown(28).getWidget(28001), GameConstants.menuLabels[141]);
        assertNull(((ContainerWidget) fusion.getWidget(105004)).getCell(0));
        // Emptying the slot empties the preview cell too.
        assertNull(((ContainerWidget) fusion.getWidget(105007)).getCell(0));
        Wire.press(Wire.OK);
        Phone.waitFor(47);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        // The preview (105007) asks for 106, the confirm (105008) fuses the second into the first.
        fusion.setFocus(105007);
        Wire.press(Wire.OK);
        // Field 3 carries 71, the pet in the second slot.
        assertEquals(71, sent.last(1506).getInt(3));
        Wire.receive(3164, new DataValue[] {new StringArg("fox + cat")});
        assertEquals(1, ((ItemList) Phone.waitFor(106).getWidget(106004)).getItemCount());
        Wire.press(Wire.BACK);
        fusion.setFocus(105008);
        Wire.press(Wire.OK);
        Phone.waitFor(1);
        Wire.press(Wire.LEFT_SOFT);
        Messenger fuse = sent.last(1506);
        // 4 fuses: 70, from the first slot, then 71, fused into it.
        assertEquals(4, fuse.getInt(1));
        assertEquals(70, fuse.getInt(3));
        assertEquals(71, fuse.getInt(4));
        Wire.receive(3034, new DataValue[] {new IntArg(71)});
        // The fused pet's removal closes page 105.
        assertNull(ScreenManager.getInstance().findScreen(105));
        // The aptitude search page 138: its rows, and OK on its button sends the search the page stands for.
        Wire.receive(3165, new DataValue[] {new IntArg(2902), new IntArg(5), new IntArg(6)});
        GameScreen search = Phone.waitFor(138);
        assertEquals(GameConstants.propertyNames[17], ((Label) ((ContainerWidget) search.getWidget(138004)).getCell(0)).getText());
        search.setFocus(138005);
        Wire.press(Wire.OK);
        // 29 with the two values, 5 and 6, that 3165 brought.
        assertEquals(29, sent.last(1127).getInt(1));
        assertEquals(5, sent.last(1127).getInt(3));
        assertEquals(6, sent.last(1127).getInt(4));
    }
}
