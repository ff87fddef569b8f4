package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sponsoring and playing a challenge with a host game: the host opens the game center through
 * GameState.start(MIDlet, GameConfig) and is called back to play.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengeLaunchTest {

    @BeforeClass
    public static void start() throws Exception {
        startHost();
    }

    private static void openGameCenter() {
        // Host.instance serves as both the MIDlet and the GameConfig.
        GameState.start(Host.instance, Host.instance);
        assertTrue(waitFor(() -> GameState.components[0] instanceof HomeScreen, 60000));
    }

    /** As a leaderboard row's "发起挑战" does (board 2). */
    private static ChallengeStartScreen openSponsor(String rival) {
        // Set as a leaderboard row sets them before switching to screen 32.
        ChallengeStartScreen.nextScreen = 12;
        ChallengeStartScreen.rivalId = rival;
        ChallengeStartScreen.currentLevelId = "2";
        return (ChallengeStartScreen) switchTo(32, ChallengeStartScreen.class);
    }

    /** "确定", below the level and duration rows. */
    private static void confirm() throws Exception {
        press(DOWN);
        press(DOWN);
        press(FIRE);
    }

    /** Code "0": the game center closes and hands the sponsored level to the host. */
    @Test
    public void a_sponsorLaunchesHost() throws Exception {
        openGameCenter();
        ChallengeStartScreen screen = openSponsor("10010");
        // Level id "2" is the second level, index 1.
        assertEquals(1, screen.levelIndex);
        press(RIGHT);
        press(FIRE);
        assertEquals("12", screen.durationButton.text);
        confirm();
        assertTrue(waitFor(() -> Host.instance.launches == 1, 10000));
        // The game center stops running once it hands over to the host.
        assertFalse(GameState.running);
        assertTrue(Host.instance.shown());
    }

    /** Code "3001" for the same rival: the notice; its "查看" opens the challenges. */
    @Test
    public void b_sameRivalNotice() throws Exception {
        // Opened again because the previous test closed it.
        openGameCenter();
        openSponsor("10010");
        confirm();
        // An open challenge with 10010 now exists, so the server answers 3001.
        assertTrue(waitFor(() -> GameState.components[1] instanceof ViewChallengesCommand, 10000));
        press(LEFT_SOFT);
        assertTrue(waitFor(() -> GameState.components[0] instanceof ChallengeScreen, 20000));
    }

    /** Another code: its message as a toast (sponsoring yourself). */
    @Test
    public void c_otherCodeToast() throws Exception {
        // No reopen: the previous test left the game center running.
        openSponsor(GameState.userProfile.userId);
        confirm();
        assertTrue(waitFor(() -> GameState.components[1] instanceof Toast, 10000));
        // The count is unchanged: an error code launches nothing.
        assertEquals(1, Host.instance.launches);
    }

    /** "继续" on the player's own challenge: the game center closes and the host plays it. */
    @Test
    public void d_continueStartsHost() throws Exception {
        ChallengeScreen screen = (ChallengeScreen) switchTo(3, ChallengeScreen.class);
        // Waits for the loading notice to clear before pressing keys.
        assertTrue(waitFor(() -> GameState.components[1] == null, 20000));
        FormItem own = ((TextAreaListItem) screen.listA.items.elementAt(0)).content;
        assertEquals("继续", ((TextItem) own.items.elementAt(0)).text);
        press(DOWN);
        press(FIRE);
        assertTrue(waitFor(() -> Host.instance.starts == 1, 10000));
        assertFalse(GameState.running);
    }

    /**
     * A game with no level boards: no level row, so down on confirm stays there, and confirm goes
     * through StartLevelThread.
     */
    @Test
    public void e_noLevelsSponsor() throws Exception {
        // This app has no level boards, so the sponsor screen shows no level row.
        GameState.setAppInfo(600001, "", "");
        openGameCenter();
        switchTo(1, RankScreen.class);
        assertFalse(GameState.isGameLeaderboard);
        openSponsor("10011");
        // The second DOWN stays on confirm.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertTrue(waitFor(() -> Host.instance.launches == 2, 10000));
    }
}
