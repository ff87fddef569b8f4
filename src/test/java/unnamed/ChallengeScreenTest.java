package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The challenge screen (code 3) in unnamed.MainMidlet against the stand-in: a new player finds a
 * challenge 阿强 sponsored against them, the open arena of 老王 and a finished challenge vs 大刘.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengeScreenTest {

    @BeforeClass
    public static void signIn() throws Exception {
        Emulator.startGameCenter();
    }

    private static ChallengeScreen openChallenges() throws Exception {
        final Object before = GameState.components[0];
        GameState.instance.pendingValue = 3;
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof ChallengeScreen
                && GameState.components[0] != before, 20000));
        Emulator.sleep(300);
        return (ChallengeScreen) GameState.components[0];
    }

    private static String buttons(ListWidget list, int row) {
        FormItem block = ((TextAreaListItem) list.items.elementAt(row)).content;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < block.items.size(); i++) {
            sb.append(((TextItem) block.items.elementAt(i)).text).append(' ');
        }
        return sb.toString().trim();
    }

    /** Rows get their buttons by challengerType and ownership; "拒绝" deletes; "查看" opens 112. */
    @Test
    public void a_arenaRefuseAndView() throws Exception {
        ChallengeScreen screen = openChallenges();
        assertEquals("应战 拒绝", buttons(screen.listA, 0));
        assertEquals("参加 查看", buttons(screen.listA, 1));

        Emulator.press(-2);
        Emulator.press(-4);
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(() -> screen.listA.items.size() == 1, 10000));
        assertEquals("参加 查看", buttons(screen.listA, 0));
        assertEquals(1, GameState.getChallengerArenaList(1, 10).size());
        assertTrue(Emulator.waitFor(() -> GameState.components[1] == null, 10000));

        Emulator.press(-4);
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof ScoreScreen, 10000));
        ScoreScreen score = (ScoreScreen) GameState.components[0];
        assertEquals(2, score.entries.size());
        assertEquals("大刘", ((UserProfile) score.entries.elementAt(0)).name);
    }

    /** The results tab loads through RemoveAndStartThread; its "查看" opens the standings. */
    @Test
    public void b_resultsTab() throws Exception {
        ChallengeScreen screen = openChallenges();
        Emulator.press(-4);
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(() -> screen.listB != null && screen.components.contains(screen.listB), 10000));
        assertEquals("查看", buttons(screen.listB, 0));

        Emulator.press(-2);
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof ScoreScreen, 10000));
        ScoreScreen score = (ScoreScreen) GameState.components[0];
        assertEquals(GameState.userProfile.name, ((UserProfile) score.entries.elementAt(0)).name);
        assertEquals(950, ((UserProfile) score.entries.elementAt(0)).score);
    }

    /** With the server out of reach the stats come back empty and the screen still opens. */
    @Test
    public void c_statsFailurePath() throws Exception {
        String server = System.getProperty("gamecenter.server");
        System.setProperty("gamecenter.server", "127.0.0.1:1");
        try {
            assertEquals(4, GameState.getUserChallenger().length);
            openChallenges();
        } finally {
            System.setProperty("gamecenter.server", server);
        }
    }
}
