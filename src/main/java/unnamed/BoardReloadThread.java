package unnamed;

/**
 * Clears, reloads and rebuilds the board list off the UI thread, then gives it focus and hides the
 * loading indicator.
 */
final class BoardReloadThread extends Thread
{

    private BoardScreen owner;

    BoardReloadThread(BoardScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.entries = null;
        BoardScreen.loadEntries(owner);
        owner.components.removeElement(owner.listView);
        BoardScreen.rebuildListView(owner);
        owner.addComponent(owner.listView);
        owner.listView.selectable = true;
        owner.listView.show();
        GameState.hideLoading();
    }
}
