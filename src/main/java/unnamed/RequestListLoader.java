/*
 * Background reload of the friends screen's request tab: calls loadRequestsStatic, swaps both
 * lists out of components for a freshly built, active requestList, then hides the loading
 * indicator.
 */
package unnamed;

final class RequestListLoader extends Thread {
  
  private FriendsHomeScreen screen;

  RequestListLoader(FriendsHomeScreen screen) {
    this.screen = screen;
  }

  public void run() {
    screen.loadRequestsStatic(screen);

    screen.components.removeElement(screen.friendList);
    screen.components.removeElement(screen.requestList);
    screen.loadRequests();
    screen.addComponent(screen.requestList);
    screen.requestList.active = true;
    if(screen.friendList!=null){
      screen.friendList.active = false;
    }
    screen.requestList.show();
    GameState.hideLoading();
  }
}
