/*
 * Background reload for a ScoreScreen. It clears and reloads the entries, swaps a rebuilt list
 * view into the components, gives that view focus, then hides the loading indicator.
 */
package unnamed;

final class BoardReloadThread extends Thread
{

    private ScoreScreen owner;

    BoardReloadThread(ScoreScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.entries = null;
        ScoreScreen.loadEntries(owner);
        owner.components.removeElement(owner.listView);
        ScoreScreen.rebuildListView(owner);
        owner.addComponent(owner.listView);
        owner.listView.selectable = true;
        owner.listView.show();
        GameState.hideLoading();
    }
}
