package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class GuildTest {
    @Test
    public void withoutAGuildTheGuildListOpensAnInvitationIsAcceptedAndTheGuildPagesWork() throws Exception {
        Wire.Recorder sent = Wire.enter();
        // Main menu: 社交 (row 4), 帮派 (row 5: a popup menu takes '5' as OK, '6' picks row 5):
        // with no guild rank, the guild list page 179.
        Wire.press(Wire.OK);
        Wire.digit(4);
        Wire.digit(6);
        // 1608(2) opens page 179 as 179 * 1000.
        assertEquals(2, sent.last(1608).getInt(1));
        assertEquals(179000, sent.last(1608).getInt(2));
        // A guild's invitation (kind 25): OK joins it.
        Wire.receive(3050, new DataValue[] {new ByteArg(25), new IntArg(300), new StringArg("青龙帮"), new StringArg("邀请你加入帮派"), new ByteArg(0)});
        Phone.waitFor(1);
        Wire.press(Wire.OK);
        // 1107(30) joins the inviting guild, id 300.
        assertEquals(30, sent.last(1107).getInt(1));
        assertEquals(300, sent.last(1107).getInt(2));
        // In the guild (attribute 39): 帮派 offers the members' menu; 进入帮派 sends 1107(46).
        Wire.receive(3031, new DataValue[] {new ByteArg(39), new ByteArg(1)});
        Wire.press(Wire.OK);
        Wire.digit(4);
        Wire.digit(6);
        Wire.press(Wire.OK);
        // 进入帮派 sends 1107(46).
        assertEquals(46, sent.last(1107).getInt(1));
        // The members' page 92 (3071) asks for its rows (1604(27)) and lists them (3072).
        Wire.receive(3071, new DataValue[] {new ByteArg(0)});
        assertEquals(27, sent.last(1604).getInt(1));
        Wire.receive(3072, new DataValue[] {new ByteArg(1), new IntArg(300), new StringArg("bob")});
        // The member row holds the id 300.
        assertEquals(300, GameScreen.findWidget(Phone.waitFor(92), 92004, 1000).value);
        // The donation page 53 (3073, kind 3): the amount typed in goes out as 1107(10, amount).
        Wire.receive(3031, new DataValue[] {new ByteArg(15), new IntArg(100)});
        Wire.receive(3073, new DataValue[] {new ByteArg(3), new IntArg(1000)});
        Phone.waitFor(53);
        // DOWN moves from the rows to the amount field.
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Wire.type("50", null);
        Wire.press(Wire.LEFT_SOFT);
        assertEquals(10, sent.last(1107).getInt(1));
        assertEquals(50, sent.last(1107).getInt(2));
        // Another kind (5, the tax rate) after the back key shows none of the donation's rows.
        Wire.press(Wire.BACK);
        Wire.receive(3073, new DataValue[] {new ByteArg(5), new IntArg(1000)});
        // Kind 5 shows none of the donation's rows.
        assertEquals(0, ((ItemList) Phone.waitFor(53).getWidget(53005)).getItemCount());
        // The notice (kind 1) for a leader (attribute 36): its rows take the focus, 保存公告 sends 1107(20, text).
        Wire.press(Wire.BACK);
        Wire.receive(3031, new DataValue[] {new ByteArg(36), new ByteArg(1)});
        Wire.receive(3073, new DataValue[] {new ByteArg(1), new IntArg(0), new StringArg("今晚攻城")});
        Phone.waitFor(53);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        assertEquals(20, sent.last(1107).getInt(1));
        assertEquals("今晚攻城", sent.last(1107).getString(2));
        // The settings page 57 (3078): its number row takes the level typed in, 保存 sends 1107(44, kind, level).
        Wire.receive(3078, new DataValue[] {new ByteArg(1), new StringArg("帮派设置"), new ByteArg(-1), new StringArg("入帮等级"), new StringArg("0")});
        Phone.waitFor(57);
        // DOWN to the number row; after typing, DOWN again to 保存.
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        Wire.type("5", null);
        Wire.press(Wire.DOWN);
        Wire.press(Wire.OK);
        assertEquals(44, sent.last(1107).getInt(1));
        assertEquals(1, sent.last(1107).getInt(2));
        assertEquals(5, sent.last(1107).getInt(3));
    }
}
