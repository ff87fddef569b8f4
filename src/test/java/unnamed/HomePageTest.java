package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MainMidlet against the stand-in: sign-in (code 99 -> MainLoadThread -> code 0), the news pages
 * of the home page, the nickname through "(修改)" and its rules, and the "菜单" module menu.
 */
public class HomePageTest {

    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static final String LENGTH = "输入的昵称长度请大于4,小于16";

    @BeforeClass
    public static void start() throws Exception {
        Emulator.startGameCenter();
    }

    private static FriendsScreen home() {
        return (FriendsScreen) GameState.components[0];
    }

    /** Focus back on the tab bar of the home page, its first tab chosen. */
    private static void toTabBar() throws Exception {
        if (home().header.block.active) {
            Emulator.press(DOWN);
        }
        for (int i = 0; i < 12 && (home().playersList.active || home().friendsList != null && home().friendsList.active); i++) {
            Emulator.press(UP);
        }
        if (home().friendsList != null && home().components.contains(home().friendsList)) {
            Emulator.press(LEFT);
        }
    }

    private static String toastText() {
        Component toast = GameState.components[1];
        StringBuffer text = new StringBuffer();
        Vector lines = ((FormItem) toast.items.elementAt(0)).children;
        for (int i = 0; i < lines.size(); i++) {
            text.append(((TextItem) lines.elementAt(i)).text);
        }
        return text.toString();
    }

    /** "(修改)", the name typed into the box and its "确定"; returns the toast's text. */
    private static String submitNickname(String name) throws Exception {
        toTabBar();
        Emulator.press(UP);
        Emulator.press(FIRE);
        final Display display = Display.getDisplay(GameState.midlet);
        assertTrue(Emulator.waitFor(() -> display.getCurrent() instanceof TextBox, 5000));
        TextBox box = GameState.getInputBox().textField();
        box.setString(name);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(box)) {
            if (((Command) c).getCommandType() == Command.OK) {
                GameState.getInputBox().commandAction((Command) c, box);
            }
        }
        assertTrue(Emulator.waitFor(() -> GameState.components[1] instanceof Toast, 10000));
        String text = toastText();
        Emulator.press(FIRE); // closes the toast
        assertTrue(Emulator.waitFor(() -> GameState.components[1] == null, 5000));
        return text;
    }

    private static String headerName() {
        return ((TextItem) home().header.block.children.elementAt(0)).text;
    }

    @Test
    public void signInRegistersOnceAndBuildsTheHomePage() throws Exception {
        assertEquals(0, GameState.instance.appliedValue);
        assertNotNull(GameState.userProfile.userId);
        assertEquals(GameState.userProfile.name, headerName());
        assertEquals("菜单", home().labels[0]);
        assertEquals("返回游戏", home().labels[1]);
        String port = System.getProperty("gamecenter.server").substring("127.0.0.1:".length());
        String log = new String(Files.readAllBytes(Paths.get("target/stub-" + port + ".log")), StandardCharsets.UTF_8);
        assertEquals(log.indexOf("/auto_reg"), log.lastIndexOf("/auto_reg"));
    }

    @Test
    public void newsPagesForwardAndBackAndTheFriendsTabLoadsItsOwn() throws Exception {
        toTabBar();
        Emulator.press(DOWN);
        for (int i = 0; i < 12 && home().playersList.selectedIndex < home().playersList.items.size() - 1; i++) {
            Emulator.press(DOWN);
        }
        final ListWidget first = home().playersList;
        final Object firstRow = home().playerData.elementAt(0);
        Emulator.press(FIRE); // "下一页"
        assertTrue(Emulator.waitFor(() -> home().playersList != first, 10000));
        assertEquals(2, GameState.currentPage);
        assertFalse(firstRow.equals(home().playerData.elementAt(0)));

        for (int i = 0; i < 12 && home().playersList.selectedIndex < home().playersList.items.size() - 1; i++) {
            Emulator.press(DOWN);
        }
        final ListWidget second = home().playersList;
        Emulator.press(FIRE); // "上一页"
        assertTrue(Emulator.waitFor(() -> home().playersList != second, 10000));
        assertEquals(1, GameState.currentPage);

        toTabBar();
        Emulator.press(RIGHT); // "好友动态"
        assertTrue(Emulator.waitFor(() -> home().friendsList != null && home().components.contains(home().friendsList), 10000));
        assertTrue(home().friendData.size() > 0);
        Emulator.press(LEFT); // back to "玩家动态"
        assertTrue(home().components.contains(home().playersList));
    }

    @Test
    public void aShortNicknameIsRefusedAndAValidOneReachesTheHeader() throws Exception {
        String before = GameState.userProfile.name;
        assertEquals(LENGTH, submitNickname("ab"));
        assertEquals(before, headerName());

        String name = "新昵称" + GameState.userProfile.userId;
        assertEquals("昵称修改成功", submitNickname(name));
        assertEquals(name, GameState.userProfile.name);
        assertEquals(name, headerName());
        assertTrue(home().header.block.active);
    }

    @Test
    public void nicknameRulesRefuseSpecialCharactersTooLongAndEmpty() throws Exception {
        String before = GameState.userProfile.name;
        assertEquals("含有特殊字符", submitNickname("ab cd"));
        assertEquals(LENGTH, submitNickname("一二三四五六七八九"));
        assertEquals(LENGTH, submitNickname(""));
        assertEquals(before, GameState.userProfile.name);
        assertEquals("昵称修改成功", submitNickname("A_" + GameState.userProfile.userId.substring(3)));
    }

    @Test
    public void theMenuOpensTheModulesTheFlagsAllow() throws Exception {
        toTabBar();
        GameState.moduleEnabled[0] = false; // no leaderboard: achievements come first
        GameState.moduleEnabled[7] = false; // no account: more games come last
        try {
            Emulator.press(LEFT_SOFT);
            Emulator.press(FIRE);
            assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof AchievementScreen, 10000));
            Emulator.press(RIGHT_SOFT);
            assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof FriendsScreen, 10000));

            final Component homePage = GameState.components[0];
            Emulator.press(LEFT_SOFT);
            Emulator.press(UP);
            Emulator.press(FIRE);
            assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof SubPage, 20000));
            Emulator.press(RIGHT_SOFT);
            assertTrue(Emulator.waitFor(() -> GameState.components[0] == homePage, 10000));
        } finally {
            GameState.moduleEnabled[0] = true;
            GameState.moduleEnabled[7] = true;
        }
    }
}
