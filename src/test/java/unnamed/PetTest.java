package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class PetTest {
    /** 3033: a pet (id, sprite, then GameLevel attributes 0 id, 1 sprite, 2 owner, 3 name, 7 state). */
    static Animation[] pet(int id, String name, int state) {
        Animation[] values = Wire.unit("IIISHBIBIIHIII", id, "", 0, 0, new int[] {0, 1, 2, 3, 7},
                new Object[] {new Integer(id), new Integer(100100), new Integer(7), name, new Integer(state)});
        values[1] = new IntArg(100100);
        Animation[] packet = new Animation[2 + 14];
        packet[0] = values[0];
        packet[1] = values[1];
        System.arraycopy(values, 6, packet, 2, 14);
        return packet;
    }

    @Test
    public void thePetListSendsThePickedPetIntoBattleAndDropsAReleasedOne() throws Exception {
        Wire.Recorder sent = Wire.enter();
        Wire.receive(3033, pet(70, "fox", 0));
        // Main menu row 3 (pets), its first entry: the pet list 47.
        Wire.press(Wire.OK);
        Wire.digit(3);
        Wire.digit(1);
        GameScreen list = Phone.waitFor(47);
        assertEquals(70, LoginInfo.getSelectedId(list));
        // Left soft key: the pet's actions; the second one sends it into battle.
        Wire.press(Wire.LEFT_SOFT);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Network2 fight = sent.last(1130);
        assertEquals(10, fight.getInt(1));
        assertEquals(70, fight.getInt(2));
        assertEquals(0, fight.getInt(3));
        Wire.receive(3034, new Animation[] {new IntArg(70)});
        for (int i = 0; i < 50 && GameState.activeLevels.size() > 0; i++)
            Wire.frames(1);
        assertEquals(0, GameState.activeLevels.size());
        assertNull(((ContainerWidget) list.getWidget(47003)).getCell(1));
    }
}
