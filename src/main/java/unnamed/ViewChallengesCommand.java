package unnamed;

/**
 * The notice shown when a challenge with the same rival is still open: "查看" (choice 1) opens
 * the challenges (code 3), "返回" stays.
 */
final class ViewChallengesCommand extends ConfirmDialog {

    public final void execute() {
        // Any other choice, "返回" included, leaves pendingValue as it was.
        if (choice == 1) {
            GameState.instance.pendingValue = 3;
        }
    }
}
