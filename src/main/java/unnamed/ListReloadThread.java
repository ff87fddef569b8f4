/*
 * Background page reload for SinglePageRankScreen. It fetches entries for the screen's current
 * pageIndex, replaces the list view in components with a rebuilt, focused one, then hides the
 * loading indicator.
 */
package unnamed;

final class ListReloadThread extends Thread
{

    private SinglePageRankScreen owner;

    ListReloadThread(SinglePageRankScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        SinglePageRankScreen.reloadEntries(owner);
        owner.components.removeElement(owner.listView);
        SinglePageRankScreen.rebuildListView(owner);
        owner.addComponent(owner.listView);
        owner.listView.selectable = true;
        owner.listView.show();
        GameState.hideLoading();
    }
}
