package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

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

    /** A host game: shows its own screen and counts the game center's calls. */
    public static class Host extends MIDlet implements GameConfig {
        static Host instance;
        final Form form = new Form("host");
        volatile int starts, launches;

        public Host() {
            instance = this;
        }

        protected void startApp() {
            Display.getDisplay(this).setCurrent(form);
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }

        public void start() {
            starts++;
        }

        public void launch() {
            launches++;
        }
    }

    @BeforeClass
    public static void startHost() throws Exception {
        Emulator.startServer();
        Emulator.startMidlet("unnamed.ChallengeLaunchTest$Host");
        assertTrue(Emulator.waitFor(() -> Host.instance != null
                && Display.getDisplay(Host.instance).getCurrent() == Host.instance.form, 60000));
    }

    private static void openGameCenter() {
        GameState.start(Host.instance, Host.instance);
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof FriendsScreen, 60000));
    }

    /** As a leaderboard row's "发起挑战" does (board 2). */
    private static ChallengeStartScreen openSponsor(String rival) {
        ChallengeStartScreen.nextScreen = 12;
        ChallengeStartScreen.pendingTitle = rival;
        ChallengeStartScreen.currentLevelId = "2";
        GameState.instance.pendingValue = 32;
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof ChallengeStartScreen, 20000));
        Emulator.sleep(300);
        return (ChallengeStartScreen) GameState.components[0];
    }

    private static void press(int key) throws Exception {
        Emulator.press(GameState.gameCanvas, key);
    }

    /** Code "0": the game center closes and hands the sponsored level to the host. */
    @Test
    public void a_sponsorLaunchesHost() throws Exception {
        openGameCenter();
        ChallengeStartScreen screen = openSponsor("10010");
        assertEquals(1, screen.levelIndex);
        press(-4);
        press(-5);
        assertEquals("12", screen.durationButton.text);
        press(-2);
        press(-2);
        press(-5);
        assertTrue(Emulator.waitFor(() -> Host.instance.launches == 1, 10000));
        assertFalse(GameState.running);
        assertSame(Host.instance.form, Display.getDisplay(Host.instance).getCurrent());
    }

    /** Code "3001" for the same rival: the notice; its "查看" opens the challenges. */
    @Test
    public void b_sameRivalNotice() throws Exception {
        openGameCenter();
        openSponsor("10010");
        press(-2);
        press(-2);
        press(-5);
        assertTrue(Emulator.waitFor(() -> GameState.components[1] instanceof WaitScreenTask, 10000));
        press(-6);
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof ChallengeScreen, 20000));
    }

    /** Another code: its message as a toast (sponsoring yourself). */
    @Test
    public void c_otherCodeToast() throws Exception {
        openSponsor(GameState.userProfile.userId);
        press(-2);
        press(-2);
        press(-5);
        assertTrue(Emulator.waitFor(() -> GameState.components[1] instanceof Toast, 10000));
        assertEquals(1, Host.instance.launches);
    }

    /** "继续" on the player's own challenge: the game center closes and the host plays it. */
    @Test
    public void d_continueStartsHost() throws Exception {
        GameState.instance.pendingValue = 3;
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof ChallengeScreen
                && GameState.components[1] == null, 20000));
        ChallengeScreen screen = (ChallengeScreen) GameState.components[0];
        FormItem own = ((TextAreaListItem) screen.listA.items.elementAt(0)).content;
        assertEquals("继续", ((TextItem) own.items.elementAt(0)).text);
        press(-2);
        press(-5);
        assertTrue(Emulator.waitFor(() -> Host.instance.starts == 1, 10000));
        assertFalse(GameState.running);
    }

    /** A game with no level boards: no level row, and confirm goes through StartLevelThread. */
    @Test
    public void e_noLevelsSponsor() throws Exception {
        GameState.setAppInfo(600001, "", "");
        openGameCenter();
        GameState.instance.pendingValue = 1;
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof RankScreen, 20000));
        assertFalse(GameState.isGameLeaderboard);
        openSponsor("10011");
        press(-2);
        press(-5);
        assertTrue(Emulator.waitFor(() -> Host.instance.launches == 2, 10000));
    }
}
