package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class SettingsTest {
    @Test
    public void settingsShowAndAreSavedALockedRoleAsksForItsSecondPasswordAndPetSkillsShowTheValues() throws Exception {
        Wire.Recorder sent = Wire.enter();
        // The line setting is kept from before OK steps it.
        int line = WorldCanvas.lineSetting;
        Wire.menu("\u7cfb\u7edf", "\u7cfb\u7edf\u8bbe\u7f6e");
        ContainerWidget rows = (ContainerWidget) Phone.waitFor(23).getWidget(23004);
        // Each row shows its caption and value.
        assertEquals("\u7ebf\u8def", ((Label) rows.getCell(0)).text);
        assertEquals("" + line, ((Label) rows.getCell(1)).text);
        // OK steps the focused first row; the right soft key leaves the page and saves all twelve.
        Wire.press(Wire.OK);
        Wire.press(Wire.BACK);
        assertNull(ScreenManager.getInstance().findScreen(23));
        String saved = RecordStore.readString("PET_OL_SystemSet", 1);
        // The record starts with the line value and "|"; taking two characters holds because the
        // value is always a single digit, 0 to 3.
        assertEquals((line + 1) % 4 + "|", saved.substring(0, 2));
        // Twelve values separated by "|".
        assertEquals(12, Utils.split(saved, "|").length);

        // 显示名字 (row 6) names every NPC, not only the focused one: one three tiles away is drawn with its name.
        MapBlock guard = NpcTalkTest.npc(902, 11, 8, "guard");
        // The pixels from before the setting changes.
        int[] unnamed = drawn(guard);
        Wire.menu("\u7cfb\u7edf", "\u7cfb\u7edf\u8bbe\u7f6e");
        Phone.waitFor(23);
        // Six downs from the first row reach row 6.
        for (int i = 0; i < 6; i++)
            Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Wire.press(Wire.BACK);
        // The guard is not the focused actor, so the change in pixels comes from the setting
        // alone.
        assertTrue(guard != MapActor.focused && !java.util.Arrays.equals(unnamed, drawn(guard)));

        // Once the server reports the lock (3063), "解锁" asks for the second password and sends it,
        // also after the session's reset three minutes after a traffic clear (sessionResetStart).
        MainCanvas.sessionResetStart = System.currentTimeMillis() - 200000L;
        Wire.receive(3063, new DataValue[] {new ByteArg(1)});
        Wire.menu("\u7cfb\u7edf", "\u5b89\u5168\u9501");
        Wire.take((ListWidget) Wire.shown(29).getWidget(28001), "\u89e3\u9501");
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        Wire.type("888888", null);
        Wire.press(Wire.LEFT_SOFT);
        // The unlock sends 243001, with the password at index 3.
        assertEquals(243001, sent.last(1608).getInt(2));
        assertEquals("888888", sent.last(1608).getString(3));

        // 宠物技能 (page 112): the pets' values (3035) show for the pet picked from the pet list 47.
        Wire.receive(3033, PetTest.pet(70, "fox", 0));
        // Pet 70 with 20 as its first value, which the page shows as "攻击：20".
        Wire.receive(3035, new DataValue[] {new IntArg(70), new IntArg(20), new IntArg(15), new IntArg(12)});
        StorageTest.open(112);
        GameScreen skills = Phone.waitFor(112);
        Wire.press(Wire.OK);
        Phone.waitFor(47);
        Wire.press(Wire.DOWN);   // the commands' holder 47006 takes no focus
        Wire.press(Wire.LEFT_SOFT);
        // mainMenuLabels[105] is the command that picks the pet.
        Wire.take((ListWidget) Wire.shown(28).getWidget(28001), GameConstants.mainMenuLabels[105]);
        assertEquals("\u653b\u51fb\uff1a20", ((Label) skills.getWidget(112002)).text);
        Wire.press(Wire.BACK);

        // 密码保护 (139): 绑定手机 asks for the super password (the dialog's text over its field) and the phone number,
        // whose caption lies between the two fields.
        Wire.menu("\u7cfb\u7edf", "\u5bc6\u7801\u4fdd\u62a4");
        Phone.waitFor(139);
        Wire.press(Wire.OK);
        GameScreen bind = Phone.waitFor(1);
        ContainerWidget caption = (ContainerWidget) bind.getWidget(1008);
        assertEquals("\u624b\u673a\u53f7\u7801\uff1a", ((Label) caption.getCell(0)).text);
        // The caption lies below field 1003 and above field 1004, without overlapping either.
        assertTrue(caption.y >= bind.getWidget(1003).y + bind.getWidget(1003).height && bind.getWidget(1004).y >= caption.y + caption.height);
        Wire.press(Wire.BACK);
        // Two backs: the dialog, then page 139.
        Wire.press(Wire.BACK);

        // 按键设置 (screen 120, on its tab 地图): OK on key 1's row of 120005 asks for the bag (1523(2)) and opens it (93); the
        // item picked goes on the key (1523(3, 0, item)), whose row shows it once the key set (3079) comes;
        // on the map key 1 then uses it (1046(0)). 按键设置 is the server's row of 系统 (3024).
        Wire.receive(3024, new DataValue[] {new ByteArg(3), new StringArg("0"), new StringArg("1"), new StringArg("\u7cfb\u7edf@\u6309\u952e\u8bbe\u7f6e")});
        // The bag's contents arrive before the key page opens.
        Wire.receive(3030, InventoryTest.items(0));
        Wire.menu("\u7cfb\u7edf", "\u6309\u952e\u8bbe\u7f6e");
        GameScreen keys = Phone.waitFor(120);
        // Down from the tab row to key 1's row.
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        assertEquals(2, sent.last(1523).getInt(1));
        Phone.waitFor(93);
        // The bag is sent again, answering 1523(2).
        Wire.receive(3030, InventoryTest.items(0));
        Wire.press(Wire.OK);
        assertEquals(3, sent.last(1523).getInt(1));
        assertEquals(0, sent.last(1523).getInt(2));
        // Item 31 goes on the map's key set (0).
        assertEquals(31, sent.last(1523).getInt(3));
        // Nine keys with four values each, 36 in all; only the first key is filled.
        DataValue[] set = new DataValue[36];
        for (int i = 0; i < 9; i++)
            System.arraycopy(new DataValue[] {new IntArg(i == 0 ? 100101 : 0), new IntArg(i == 0 ? 31 : 0), new StringArg(i == 0 ? "a" : ""),
                    new IntArg(i == 0 ? 2 : 0)}, 0, set, 4 * i, 4);
        Wire.receive(3079, set);
        assertEquals("a", ((Label) ((ContainerWidget) keys.getWidget(120005)).getCell(2)).text);
        // Its tab 战斗 shows the battle's keys 0-4 and 6-9: OK on key 1's row offers the battle's commands and skills, and
        // the one picked goes on the key (1523(8, 1, code, name)); its row shows it once the battle's key set (3081) comes.
        Wire.press(Wire.UP);
        Wire.press(Wire.RIGHT);
        Wire.press(Wire.OK);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Wire.take((ListWidget) Wire.shown(28).getWidget(28001), GameConstants.menuLabels[36]);
        assertEquals(8, sent.last(1523).getInt(1));
        assertEquals(1, sent.last(1523).getInt(2));
        // 25 is the code of the command named menuLabels[36].
        assertEquals(25, sent.last(1523).getInt(3));
        Wire.receive(3081, BattleTest.keys(1, 25, GameConstants.menuLabels[36]));
        assertEquals(GameConstants.menuLabels[36], ((Label) ((ContainerWidget) keys.getWidget(120005)).getCell(4 + 2)).text);
        Wire.press(Wire.BACK);
        // After leaving the page, key 1 on the map uses the item: 1046 with 0.
        Wire.digit(1);
        assertEquals(0, sent.last(1046).getInt(1));
    }

    /** The pixels of an NPC painted on a blank screen. */
    static int[] drawn(MapActor npc) {
        // A fresh image the size of the screen, so only the NPC's own pixels differ.
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
        npc.paint(image.getGraphics());
        int[] pixels = new int[MainCanvas.screenWidth * MainCanvas.screenHeight];
        image.getRGB(pixels, 0, MainCanvas.screenWidth, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        return pixels;
    }
}
