/*
 * Background thread that refetches the achievement ranking page for an AchievementScreen. It
 * rebuilds achieveList in place of the old one, makes that list the active one and then hides the
 * loading indicator that reloadAchievements showed.
 */
package unnamed;

final class AchievementLoader extends Thread {
    private AchievementScreen screen;

    AchievementLoader(AchievementScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        AchievementScreen.achievements = null;
        AchievementScreen.loadData();
        // The old list is removed before buildAchieveList replaces the field, because the
        // reference to it is lost afterwards.
        screen.components.removeElement(screen.achieveList);
        AchievementScreen.refreshAchievements(this.
                screen);
        if (screen.rankList != null) {
            screen.rankList.active = false;
        }
        screen.achieveList.active = true;
        screen.achieveList.show();
        screen.addComponent(screen.achieveList);
        GameState.hideLoading();
    }
}
