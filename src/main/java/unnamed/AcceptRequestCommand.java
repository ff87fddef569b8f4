/*
 * Dialog command: when choice 1 is confirmed, accepts the screen's currently selected friend
 * request.
 */
package unnamed;

final class AcceptRequestCommand extends ConfirmDialog {
  
  private FriendsHomeScreen screen;

  AcceptRequestCommand(FriendsHomeScreen screen) {
    this.screen = screen;
  }

  public void execute() {
    if (choice == 1) {
      screen.acceptRequest(screen, screen.selected);
    }
  }
}
