package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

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
        // One sign-in for all tests; they run in name order and share the server's state.
        startGameCenter();
    }

    private static String buttons(ListWidget list, int row) {
        FormItem block = ((TextAreaListItem) list.items.elementAt(row)).content;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < block.items.size(); i++) {
            sb.append(((TextItem) block.items.elementAt(i)).text).append(' ');
        }
        // trim drops the space after the last button.
        return sb.toString().trim();
    }

    /** Rows get their buttons by challengerType and ownership; "拒绝" deletes; "查看" opens 112. */
    @Test
    public void a_arenaRefuseAndView() throws Exception {
        ChallengeScreen screen = (ChallengeScreen) switchTo(3, ChallengeScreen.class);
        assertEquals("应战 拒绝", buttons(screen.listA, 0));
        assertEquals("参加 查看", buttons(screen.listA, 1));

        // Into the first row, then right onto its "拒绝".
        press(DOWN);
        press(RIGHT);
        press(FIRE);
        assertTrue(waitFor(() -> screen.listA.items.size() == 1, 10000));
        assertEquals("参加 查看", buttons(screen.listA, 0));
        // The server agrees that one challenge remains.
        assertEquals(1, GameState.getChallengerArenaList(1, 10).size());
        assertTrue(waitFor(() -> GameState.components[1] == null, 10000));

        // Onto "查看" of the remaining row.
        press(RIGHT);
        press(FIRE);
        assertTrue(waitFor(() -> GameState.components[0] instanceof ScoreScreen, 10000));
        ScoreScreen score = (ScoreScreen) GameState.components[0];
        assertEquals(2, score.entries.size());
        assertEquals("大刘", ((UserProfile) score.entries.elementAt(0)).name);
    }

    /** The results tab loads through RemoveAndStartThread; its "查看" opens the standings. */
    @Test
    public void b_resultsTab() throws Exception {
        ChallengeScreen screen = (ChallengeScreen) switchTo(3, ChallengeScreen.class);
        press(RIGHT);
        press(FIRE);
        assertTrue(waitFor(() -> screen.listB != null && screen.components.contains(screen.listB), 10000));
        assertEquals("查看", buttons(screen.listB, 0));

        press(DOWN);
        press(FIRE);
        assertTrue(waitFor(() -> GameState.components[0] instanceof ScoreScreen, 10000));
        ScoreScreen score = (ScoreScreen) GameState.components[0];
        assertEquals(GameState.userProfile.name, ((UserProfile) score.entries.elementAt(0)).name);
        assertEquals(950, ((UserProfile) score.entries.elementAt(0)).score);
    }

    /** With the server out of reach the stats come back empty and the screen still opens. */
    @Test
    public void c_statsFailurePath() throws Exception {
        String server = System.getProperty("gamecenter.server");
        // Nothing listens on port 1, so every request fails at once.
        System.setProperty("gamecenter.server", "127.0.0.1:1");
        try {
            // Four stats come back even when the request fails.
            assertEquals(4, GameState.getUserChallenger().length);
            switchTo(3, ChallengeScreen.class);
        } finally {
            // Restored in finally so later code reaches the server again.
            System.setProperty("gamecenter.server", server);
        }
    }
}
