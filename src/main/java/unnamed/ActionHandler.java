/*
 * Constructing the handler starts a thread that shows the loading indicator, builds the screen for
 * the code, puts it in GameState.components[0] and hides the indicator again.
 */
package unnamed;

/**
 * Builds the screen for a screen code off the canvas thread (the constructors load their data
 * from the server) and puts it into GameState.components[0]; starts itself.
 */
final class ActionHandler extends Thread {
    private GameState state;
    private byte code;

    ActionHandler(GameState state, byte code) {
        this.state = state;
        this.code = code;
        // The thread starts here, so the state and code fields must be set before this call
        // because run reads them on the new thread.
        start();
    }

    public final void run() {
        GameState.showLoading();
        Component screen = null;
        switch (code) {
            case 1:
                screen = new RankingScreen();
                break;
            case 2:
                screen = new AchievementScreen();
                break;
            case 3:
                screen = new ChallengeScreen();
                break;
            case 5:
                screen = new FriendsHomeScreen();
                break;
            case 6:
                screen = new MessagesScreen();
                break;
            case 7:
                // Only the more-games screen is cached: it is built once, kept in state, and shown
                // again for every later code 7.
                if (state.moreGamesScreen == null) {
                    state.moreGamesScreen = new MoreGamesScreen();
                }
                screen = state.moreGamesScreen;
                break;
            case 11:
                screen = new SinglePageRankScreen();
                break;
            case 12:
                screen = new RankScreen();
                break;
            case 32:
                screen = new ChallengeStartScreen();
                break;
            case 53:
                screen = new FriendSearchScreen();
                break;
            case 111:
                screen = new TaProfileScreen();
                break;
            case 112:
                screen = new ScoreScreen();
                break;
            default:
                break;
        }
        // A code with no case (4 or 9, for example) leaves screen null, so the current screen
        // stays in place and only the loading indicator flickers.
        if (screen != null) {
            GameState.components[0] = screen;
        }
        GameState.hideLoading();
    }
}
