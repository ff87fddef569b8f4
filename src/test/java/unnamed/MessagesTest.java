package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.net.URLEncoder;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Messages (code 6) from the home page's "菜单": the user and system tabs, reload and paging,
 * a message's detail (16), the reply page (17) and deleting. The tests share one player; each
 * makes the messages it opens, and the list test (before the paging one) reads the two seeded.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagesTest {

    /**
     * One game center serves every test here. Name order runs the delete and detail tests before
     * the list test, and the list test before the paging one, so the list test still finds the two
     * seeded messages at the end.
     */
    @BeforeClass
    public static void start() throws Exception {
        startGameCenter();
    }

    /** Set-up on the stand-in: user `from` sends the signed-in player a message. */
    private static void messageFrom(String from, String text) throws Exception {
        stub("message", from + "&text=" + URLEncoder.encode(text, "UTF-8"));
    }

    /** A new message from `from`, opened: the first row of the user tab. */
    private static MessageDetailScreen openMessageFrom(String from, String text) throws Exception {
        messageFrom(from, text);
        openMessages();
        return openRow(0);
    }

    /**
     * Throws ClassCastException if the screen shown is not a MessagesScreen.
     */
    private static MessagesScreen page() {
        return (MessagesScreen) GameState.components[0];
    }

    /** "菜单" -> "消息" (code 6) on the user tab, its list read again from the server. */
    private static void openMessages() throws Exception {
        // The home page must be idle before LEFT_SOFT opens its menu.
        assertTrue(waitFor(() -> !busy(), 10000));
        final BaseScreen screen = (BaseScreen) GameState.components[0];
        press(LEFT_SOFT, () -> ((Boolean) field(BaseScreen.class, screen, "menuOpen")).booleanValue());
        int[] codes = (int[]) field(BaseScreen.class, screen, "menuCodes");
        // Walks DOWN until the row holding code 6 is reached. If codes[0] is 6, nothing is
        // pressed. If no entry is 6, the loop runs off the array.
        for (int i = 1; codes[i - 1] != 6; i++) {
            final int at = i;
            press(DOWN, () -> ((Integer) field(BaseScreen.class, screen, "menuIndex")).intValue() == at);
        }
        // The identity check matters when this is called from a MessagesScreen: showing() is
        // already true there, so only a new screen counts.
        press(FIRE, () -> showing(MessagesScreen.class) && GameState.components[0] != screen);
        // The page can open on the system tab; LEFT brings back the user tab.
        if (MessagesScreen.showsSystemMessages(page())) {
            press(LEFT, () -> !MessagesScreen.showsSystemMessages(page()));
        }
        // Messages stubbed since the last fetch show only after a reload.
        reload();
    }

    /** FIRE on the tab shown asks whether to reload it; FIRE says yes. */
    private static void reload() throws Exception {
        // Done is seen as a new ListWidget object, so this relies on the reload replacing
        // listView, not refilling it.
        final ListWidget shown = page().listView;
        press(FIRE, () -> GameState.components[1] instanceof ReloadCommand);
        press(FIRE, () -> page().listView != shown && !busy());
    }

    /** Moves the list's selection down to the row. */
    private static void selectRow(int row) throws Exception {
        final ListWidget list = page().listView;
        // An inactive list has no selection, so counting starts at 0. This only moves down; rows
        // above the selection are never reached.
        for (int i = list.active ? list.selectedIndex + 1 : 0; i <= row; i++) {
            final int at = i;
            press(DOWN, () -> list.active && list.selectedIndex == at);
        }
    }

    /** Opens row `row` of the list shown. */
    private static MessageDetailScreen openRow(int row) throws Exception {
        selectRow(row);
        press(FIRE, () -> showing(MessageDetailScreen.class));
        return (MessageDetailScreen) GameState.components[0];
    }

    /** The detail's block of lines: body, time, sender, then "回复" and "删除" (selectable). */
    private static FormItem block() {
        return (FormItem) ((MessageDetailScreen) GameState.components[0]).components.elementAt(0);
    }

    /** "删除" on the detail, then the dialog's answer. */
    private static void delete(int answer, BooleanSupplier done) throws Exception {
        // Selectable item 0 is "回复" and 1 is "删除".
        if (block().selectedIndex != 1) {
            press(RIGHT, () -> block().selectedIndex == 1);
        }
        // Slot 1 must be empty before this, or a stale dialog could satisfy the wait.
        press(FIRE, () -> GameState.components[1] instanceof DeleteConfirmCommand);
        press(answer, done);
    }

    private static Vector lines() {
        Vector texts = new Vector();
        Vector children = block().children;
        // Every child is read as a TextItem; any other kind throws.
        for (int i = 0; i < children.size(); i++) {
            texts.addElement(((TextItem) children.elementAt(i)).text);
        }
        return texts;
    }

    private static void waitForNoDialog() {
        assertTrue(waitFor(() -> GameState.components[1] == null, 5000));
    }

    @Test
    public void listShowsBothTabsAndReloadsTheTabShown() throws Exception {
        openMessages();
        int n = MessagesScreen.userMessages.size();
        // Rows run newest first: the two seeded messages sit at the end and a new one lands at 0.
        assertEquals("大刘", ((MessageInfo) MessagesScreen.userMessages.elementAt(n - 2)).sender);
        assertEquals("阿强", ((MessageInfo) MessagesScreen.userMessages.elementAt(n - 1)).sender);

        messageFrom("10004", "明天见");
        reload();
        assertEquals(n + 1, MessagesScreen.userMessages.size());
        assertEquals("老王", ((MessageInfo) MessagesScreen.userMessages.elementAt(0)).sender);
        assertEquals(n + 1, page().listView.items.size());

        press(RIGHT, () -> MessagesScreen.showsSystemMessages(page()));
        assertEquals(1, MessagesScreen.systemMessages.size());
        assertEquals("欢迎来到游戏中心！完成成就可以获得积分。", ((MessageInfo) MessagesScreen.systemMessages.elementAt(0)).content);
    }

    @Test
    public void detailShowsSenderTimeAndTheWrappedText() throws Exception {
        String text = "下午三点在第二关见面，我们一起挑战那个最难的首领，输了的人请喝饮料，不许迟到哦！";
        MessageDetailScreen detail = openMessageFrom("10002", text);
        Vector lines = lines();
        MessageInfo m = MessageDetailScreen.message;
        // Example: 7 lines give 3 body lines.
        int body = lines.size() - 4; // then time, sender, "回复" and "删除"
        assertTrue(body > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < body; i++) {
            joined.append(lines.elementAt(i));
            assertTrue(Fonts.defaultFont.stringWidth((String) lines.elementAt(i)) <= detail.contentWidth);
        }
        // The wrap drops and adds no characters.
        assertEquals(text, joined.toString());
        assertEquals("时间:" + Gfx.formatTime(m.time), lines.elementAt(body));
        assertEquals("发送者:小红", lines.elementAt(body + 1));
        assertEquals(2, block().items.size());

        press(RIGHT_SOFT, () -> showing(MessagesScreen.class));
        press(RIGHT, () -> MessagesScreen.showsSystemMessages(page()));
        openRow(0);
        assertEquals("发送者:系统", lines().lastElement());
        assertEquals(0, block().items.size());
        // A system message has no selectable items. For 2 s, FIRE must neither leave the detail
        // nor open a dialog.
        press(FIRE); // no reply or delete for a system message
        assertFalse(waitFor(() -> !showing(MessageDetailScreen.class) || GameState.components[1] != null, 2000));
    }

    @Test
    public void replyReachesTheOtherUserAndReturnsToTheMessage() throws Exception {
        String[] player = newPlayer();
        String uid = player[0];
        openMessageFrom(uid, "在吗？");
        assertEquals(uid, MessageDetailScreen.message.fromId);

        press(FIRE, () -> showing(SettingsPage.class)); // "回复"
        SettingsPage reply = (SettingsPage) GameState.components[0];
        // "&", "%" and "=" check that the query encoding keeps the text whole.
        type("在的，马上来 & 100%=1");
        assertEquals("在的，马上来 & 100%=1", reply.valueField.text);
        final Component panel = (Component) reply.components.elementAt(0);
        // Panel row 1 is "发送".
        press(DOWN, () -> panel.selectedIndex == 1);
        press(FIRE, () -> showing(MessageDetailScreen.class)); // "发送"
        waitForNoDialog();

        String inbox = get("/cmgcenter/op/message/receive_messages?pageNo=1&pageSize=10", uid, player[1]);
        assertEquals(GameState.userProfile.userId, tag(inbox, "msgfromid"));
        // tag() returns the reply text unescaped, so "&" reads "&amp;".
        assertEquals("在的，马上来 &amp; 100%=1", tag(inbox, "content"));
    }

    @Test
    public void deleteCancelledKeepsTheMessageAndConfirmedRemovesIt() throws Exception {
        openMessageFrom("10003", "删掉我");
        final MessageInfo m = MessageDetailScreen.message;
        delete(RIGHT_SOFT, () -> GameState.components[1] == null); // "取消"
        assertTrue(GameState.components[0] instanceof MessageDetailScreen);
        assertTrue(MessagesScreen.userMessages.contains(m));

        delete(FIRE, () -> showing(MessagesScreen.class)); // "确定"
        assertFalse(MessagesScreen.userMessages.contains(m));
        // Only the first 50 messages are checked.
        Vector left = GameState.getMessageList(1, 50);
        for (int i = 0; i < left.size(); i++) {
            assertFalse(m.id.equals(((MessageInfo) left.elementAt(i)).id));
        }
        waitForNoDialog();
    }

    @Test
    public void deleteRefusedByTheServerKeepsTheMessage() throws Exception {
        openMessageFrom("10003", "已被删掉");
        final MessageInfo m = MessageDetailScreen.message;
        final Object detail = GameState.components[0];
        // The screen's own delete then fails on the server. A Toast must show, the same detail
        // object stays, and the cached row is kept.
        GameState.deleteMessage(m.id); // gone on the server already
        // delete() waits for a DeleteConfirmCommand in slot 1, so no dialog may be open yet.
        waitForNoDialog();
        delete(FIRE, () -> GameState.components[1] instanceof Toast);
        assertSame(detail, GameState.components[0]);
        assertTrue(MessagesScreen.userMessages.contains(m));
        waitForNoDialog();
    }

    @Test
    public void pagesForwardAndBackFromThePagerRow() throws Exception {
        // With the unread ones already there, this makes more than ten, so a second page exists.
        for (int i = 0; i < 10; i++) {
            messageFrom("10005", "第" + i + "条");
        }
        openMessages();
        // Row 10 is the pager row.
        assertEquals(11, page().listView.items.size()); // ten messages and the pager row
        selectRow(10);
        final ListWidget first = page().listView;
        press(FIRE, () -> page().listView != first && !busy()); // "下一页"
        assertEquals(2, GameState.currentPage);

        // the new page keeps the focus: its pager row is reached with the keys
        final ListWidget second = page().listView;
        selectRow(second.items.size() - 1);
        press(FIRE, () -> page().listView != second && !busy()); // "上一页"
        assertEquals(1, GameState.currentPage);
        assertEquals(11, page().listView.items.size());
    }
}
