package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class GuildWarTest {
    @Test
    public void aGuildWarIsDeclaredAcceptedCalledAndTheBattlefieldTimerShown() throws Exception {
        // Wire.enter returns the recorder of what the client sends; sent.last(id) gives the latest
        // packet with that id, or null when none went out.
        Wire.Recorder sent = Wire.enter();
        // Main menu: 竞技 (row 6), 帮派战争 (row 6: a popup menu takes '5' as OK, so '7' picks
        // row 6), 帮派宣战 (1).
        Wire.press(Wire.OK);
        Wire.digit(6);
        Wire.digit(7);
        Wire.digit(1);
        Messenger declare = sent.last(1608);
        // Field 2 of 1608 tells the entries apart: 193099 for 帮派宣战 here, 193000 for 城市信息 below.
        assertEquals(193099, declare.getInt(2));
        assertEquals(1, declare.getInt(3));
        assertEquals(7, declare.getInt(4));
        // 城市信息 (row 7) of the same menu.
        Wire.press(Wire.OK);
        Wire.digit(6);
        Wire.digit(8);
        assertEquals(193000, sent.last(1608).getInt(2));
        // The declaration form 134 (3074, kind 0) names the guild its 1175(0, ..) goes to; its fields lie below its text.
        Wire.receive(3074, new DataValue[] {new ByteArg(0), new IntArg(300), new StringArg("青龙帮"), new StringArg("向青龙帮宣战，依次填写：时数、金额、数量、单价、次数、等级、上限")});
        GameScreen form = Phone.waitFor(134);
        assertEquals(300, ((Label) form.getWidget(134001)).code);
        // The last field must start below the whole height of the list 134003, not only its
        // visible part, or the form's text would cover it.
        assertTrue(form.getWidget(134007).y >= form.getWidget(134003).y + ((ItemList) form.getWidget(134003)).totalHeight);
        // A challenge (kind 2): the left soft key and the confirmation accept it, 1175(1, 1).
        Wire.receive(3074, new DataValue[] {new ByteArg(2), new IntArg(300), new StringArg("青龙"), new StringArg("青龙帮向你帮宣战：时数12")});
        assertEquals(1, ((ItemList) Phone.waitFor(134).getWidget(134003)).getItemCount());
        Wire.press(Wire.LEFT_SOFT);
        // Two presses: the first opens the confirmation, the second accepts it; one press would
        // leave 1175 unsent.
        Wire.press(Wire.LEFT_SOFT);
        assertEquals(1, sent.last(1175).getInt(1));
        // The city war's sign-up (kind 5): its OK confirms it for the city named, 1177(8, city).
        Wire.receive(3074, new DataValue[] {new ByteArg(5), new IntArg(7), new StringArg("测试城"), new StringArg("报名测试城的城市战")});
        Phone.waitFor(134);
        Wire.press(Wire.LEFT_SOFT);
        assertEquals(8, sent.last(1177).getInt(1));
        assertEquals(7, sent.last(1177).getInt(2));
        // The war call 91 (3075) names the role's race (1 人族, the first race of the new-role panel); its left soft key answers 1530(3, war).
        Wire.receive(3075, new DataValue[] {new ByteArg(1), new IntArg(300), new StringArg("hero"), new IntArg(1), new IntArg(20), new StringArg("青龙帮")});
        assertTrue(((Label) ((ContainerWidget) Phone.waitFor(91).getWidget(91005)).getCell(1)).text.endsWith("人族"));
        Wire.press(Wire.LEFT_SOFT);
        assertEquals(3, sent.last(1530).getInt(1));
        assertEquals(300, sent.last(1530).getInt(2));
        // On a battlefield map (group 0x40000000), once 91 is closed, K0 offers 战场信息: page 141
        // and its timer (3076).
        Wire.press(Wire.BACK);
        // Group 0x40000001 has the 0x40000000 bit set, so this map counts as a battlefield; 3004
        // then ends its loading.
        Wire.receive(3003, new DataValue[] {new IntArg(0x40000001), new IntArg(3), new StringArg("战场")});
        Wire.receive(3004, new DataValue[0]);
        Wire.press(Wire.BACK);
        Wire.press(Wire.OK);
        assertEquals(141000, sent.last(1608).getInt(2));
        Wire.receive(3000, new DataValue[] {new IntArg(141)}, WorldMapTest.layout(141));
        Wire.receive(3076, new DataValue[] {new IntArg(1800), new IntArg(300)});
        Wire.press(Wire.OK);
        assertEquals(300, sent.last(1607).getInt(1));
        // The closed war call stays hidden and no longer holds the top: a later form scrolls to its lower fields.
        Wire.receive(3074, new DataValue[] {new ByteArg(0), new IntArg(300), new StringArg("青龙帮"), new StringArg("向青龙帮宣战，依次填写：时数、金额、数量、单价、次数、等级、上限")});
        Phone.waitFor(134);
        // Six DOWN presses walk past the upper fields; a packed offset above zero shows the page
        // scrolled, which a call left on top would stop.
        for (int i = 0; i < 6; i++)
            Wire.press(Wire.DOWN);
        assertTrue(Widget.getPackedOffset(134000) > 0);
    }
}
