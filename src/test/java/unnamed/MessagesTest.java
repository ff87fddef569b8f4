package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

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

    private static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.startGameCenter();
    }

    /** GET on the stand-in, as the user with the given uid/ub headers (or none). */
    private static String get(String pathAndQuery, String uid, String ub) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("gamecenter.server") + pathAndQuery).openConnection();
        if (uid != null) {
            c.setRequestProperty("UID", uid);
            c.setRequestProperty("UB", ub);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Set-up on the stand-in: user `from` sends the signed-in player a message. */
    private static void messageFrom(String from, String text) throws Exception {
        get("/stub/message?uid=" + GameState.userProfile.userId + "&friendId=" + from + "&text=" + URLEncoder.encode(text, "UTF-8"), null, null);
    }

    private static String tag(String xml, String name) {
        int i = xml.indexOf("<" + name + ">") + name.length() + 2;
        return xml.substring(i, xml.indexOf("</" + name + ">", i));
    }

    /** A private field of the program's, read without changing it. */
    private static Object field(Class c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** GameState shows its loading mark and takes no keys. */
    private static boolean busy() {
        return ((Boolean) field(GameState.class, null, "loading")).booleanValue();
    }

    private static ScreenCache page() {
        return (ScreenCache) GameState.components[0];
    }

    private static boolean on(Class screen) {
        return screen.isInstance(GameState.components[0]) && !busy();
    }

    /** Presses the key until done holds: a key the busy canvas thread missed is pressed again. */
    private static void step(int key, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 4; i++) {
            Emulator.press(key);
            if (Emulator.waitFor(done, 4000)) {
                return;
            }
        }
        fail("key " + key + " had no effect on " + GameState.components[0]);
    }

    /** "菜单" -> "消息" (code 6) on the user tab, its list read again from the server. */
    private static void openMessages() throws Exception {
        assertTrue(Emulator.waitFor(() -> !busy(), 10000));
        final BaseScreen screen = (BaseScreen) GameState.components[0];
        step(LEFT_SOFT, () -> ((Boolean) field(BaseScreen.class, screen, "menuOpen")).booleanValue());
        int[] codes = (int[]) field(BaseScreen.class, screen, "menuCodes");
        for (int i = 1; codes[i - 1] != 6; i++) {
            final int at = i;
            step(DOWN, () -> ((Integer) field(BaseScreen.class, screen, "menuIndex")).intValue() == at);
        }
        step(FIRE, () -> on(ScreenCache.class) && GameState.components[0] != screen);
        if (ScreenCache.showsSystemMessages(page())) {
            step(LEFT, () -> !ScreenCache.showsSystemMessages(page()));
        }
        reload();
    }

    /** FIRE on the tab shown asks whether to reload it; FIRE says yes. */
    private static void reload() throws Exception {
        final ListWidget shown = page().listView;
        step(FIRE, () -> GameState.components[1] instanceof ReloadCommand);
        step(FIRE, () -> page().listView != shown && !busy());
    }

    /** Moves the list's selection down to the row. */
    private static void selectRow(int row) throws Exception {
        final ListWidget list = page().listView;
        for (int i = list.active ? list.selectedIndex + 1 : 0; i <= row; i++) {
            final int at = i;
            step(DOWN, () -> list.active && list.selectedIndex == at);
        }
    }

    /** Opens row `row` of the list shown. */
    private static MessageDetailScreen openRow(int row) throws Exception {
        selectRow(row);
        step(FIRE, () -> on(MessageDetailScreen.class));
        return (MessageDetailScreen) GameState.components[0];
    }

    /** The detail's block of lines: body, time, sender, then "回复" and "删除" (selectable). */
    private static FormItem block() {
        return (FormItem) ((MessageDetailScreen) GameState.components[0]).components.elementAt(0);
    }

    /** "删除" on the detail, then the dialog's answer. */
    private static void delete(int answer, BooleanSupplier done) throws Exception {
        if (block().selectedIndex != 1) {
            step(RIGHT, () -> block().selectedIndex == 1);
        }
        step(FIRE, () -> GameState.components[1] instanceof DeleteConfirmCommand);
        step(answer, done);
    }

    private static Vector lines() {
        Vector texts = new Vector();
        Vector children = block().children;
        for (int i = 0; i < children.size(); i++) {
            texts.addElement(((TextItem) children.elementAt(i)).text);
        }
        return texts;
    }

    private static void waitForNoDialog() {
        assertTrue(Emulator.waitFor(() -> GameState.components[1] == null, 5000));
    }

    @Test
    public void listShowsBothTabsAndReloadsTheTabShown() throws Exception {
        openMessages();
        int n = ScreenCache.userMessages.size();
        assertEquals("大刘", ((MessageInfo) ScreenCache.userMessages.elementAt(n - 2)).sender);
        assertEquals("阿强", ((MessageInfo) ScreenCache.userMessages.elementAt(n - 1)).sender);

        messageFrom("10004", "明天见");
        reload();
        assertEquals(n + 1, ScreenCache.userMessages.size());
        assertEquals("老王", ((MessageInfo) ScreenCache.userMessages.elementAt(0)).sender);
        assertEquals(n + 1, page().listView.items.size());

        step(RIGHT, () -> ScreenCache.showsSystemMessages(page()));
        assertEquals(1, ScreenCache.systemMessages.size());
        assertEquals("欢迎来到游戏中心！完成成就可以获得积分。", ((MessageInfo) ScreenCache.systemMessages.elementAt(0)).content);
    }

    @Test
    public void detailShowsSenderTimeAndTheWrappedText() throws Exception {
        String text = "下午三点在第二关见面，我们一起挑战那个最难的首领，输了的人请喝饮料，不许迟到哦！";
        messageFrom("10002", text);
        openMessages();
        MessageDetailScreen detail = openRow(0);
        Vector lines = lines();
        MessageInfo m = MessageDetailScreen.message;
        int body = lines.size() - 4; // then time, sender, "回复" and "删除"
        assertTrue(body > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < body; i++) {
            joined.append(lines.elementAt(i));
            assertTrue(Fonts.defaultFont.stringWidth((String) lines.elementAt(i)) <= detail.contentWidth);
        }
        assertEquals(text, joined.toString());
        assertEquals("时间:" + Gfx.formatTime(m.time), lines.elementAt(body));
        assertEquals("发送者:小红", lines.elementAt(body + 1));
        assertEquals(2, block().items.size());

        step(RIGHT_SOFT, () -> on(ScreenCache.class));
        step(RIGHT, () -> ScreenCache.showsSystemMessages(page()));
        openRow(0);
        assertEquals("发送者:系统", lines().lastElement());
        assertEquals(0, block().items.size());
    }

    @Test
    public void replyReachesTheOtherUserAndReturnsToTheMessage() throws Exception {
        String reg = get("/cmgcenter/op/games/0/auto_reg", null, null);
        String uid = tag(reg, "uid"), ub = tag(reg, "ub");
        messageFrom(uid, "在吗？");
        openMessages();
        openRow(0);
        assertEquals(uid, MessageDetailScreen.message.fromId);

        step(FIRE, () -> on(SettingsPage.class)); // "回复"
        SettingsPage reply = (SettingsPage) GameState.components[0];
        InputBox box = GameState.getInputBox();
        step(FIRE, () -> box.textField() != null && Display.getDisplay(GameState.midlet).getCurrent() == box.textField());
        box.textField().setString("在的，马上来");
        box.commandAction((Command) field(InputBox.class, box, "ok"), box.textField()); // "确定"
        assertEquals("在的，马上来", reply.valueField.text);
        assertTrue(Emulator.waitFor(() -> Display.getDisplay(GameState.midlet).getCurrent() == ((game.core.MyMidlet) GameState.midlet).gameCanvas, 5000));
        final Component panel = (Component) reply.components.elementAt(0);
        step(DOWN, () -> panel.selectedIndex == 1);
        step(FIRE, () -> on(MessageDetailScreen.class)); // "发送"
        waitForNoDialog();

        String inbox = get("/cmgcenter/op/message/receive_messages?pageNo=1&pageSize=10", uid, ub);
        assertEquals(GameState.userProfile.userId, tag(inbox, "msgfromid"));
        assertEquals("在的，马上来", tag(inbox, "content"));
    }

    @Test
    public void deleteCancelledKeepsTheMessageAndConfirmedRemovesIt() throws Exception {
        messageFrom("10003", "删掉我");
        openMessages();
        openRow(0);
        final MessageInfo m = MessageDetailScreen.message;
        delete(RIGHT_SOFT, () -> GameState.components[1] == null); // "取消"
        assertTrue(GameState.components[0] instanceof MessageDetailScreen);
        assertTrue(ScreenCache.userMessages.contains(m));

        delete(FIRE, () -> on(ScreenCache.class)); // "确定"
        assertFalse(ScreenCache.userMessages.contains(m));
        Vector left = GameState.getMessageList(1, 50);
        for (int i = 0; i < left.size(); i++) {
            assertFalse(m.id.equals(((MessageInfo) left.elementAt(i)).id));
        }
        waitForNoDialog();
    }

    @Test
    public void deleteRefusedByTheServerKeepsTheMessage() throws Exception {
        messageFrom("10003", "已被删掉");
        openMessages();
        openRow(0);
        final MessageInfo m = MessageDetailScreen.message;
        final Object detail = GameState.components[0];
        GameState.deleteMessage(m.id); // gone on the server already
        waitForNoDialog();
        delete(FIRE, () -> GameState.components[1] instanceof Toast);
        assertSame(detail, GameState.components[0]);
        assertTrue(ScreenCache.userMessages.contains(m));
        waitForNoDialog();
    }

    @Test
    public void pagesForwardAndBackFromThePagerRow() throws Exception {
        for (int i = 0; i < 10; i++) {
            messageFrom("10005", "第" + i + "条");
        }
        openMessages();
        assertEquals(11, page().listView.items.size()); // ten messages and the pager row
        selectRow(10);
        final ListWidget first = page().listView;
        step(FIRE, () -> page().listView != first && !busy()); // "下一页"
        assertEquals(2, GameState.currentPage);

        // the new page keeps the focus: its pager row is reached with the keys
        final ListWidget second = page().listView;
        selectRow(second.items.size() - 1);
        step(FIRE, () -> page().listView != second && !busy()); // "上一页"
        assertEquals(1, GameState.currentPage);
        assertEquals(11, page().listView.items.size());
    }
}
