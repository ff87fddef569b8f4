/*
 * Background reload of the challenge screen's first tab: refetches entries, swaps in a rebuilt,
 * focused listA, then hides the loading indicator loadPageA showed.
 */
package unnamed;

final class ChallengeRefreshThread extends Thread {
  
  private ChallengeScreen screen;

  ChallengeRefreshThread(ChallengeScreen  screen) {
    this.screen = screen;
  }

  public void run() {

    screen.refreshChallenges(screen);

    
    screen.components.removeElement(screen.listA);
    screen.components.removeElement(screen.listB);
    screen.buildListA();
    screen.addComponent(screen.listA);
    screen.listA.active = true;
    if(screen.listB!=null){
      screen.listB.active = false;
    }
    screen.listA.show();
    GameState.hideLoading();
  }
}
