package unnamed;

final class FriendRankLoader extends Thread
{

    private RankScreen owner;

    FriendRankLoader(RankScreen owner)
    {
        this.owner = owner;
    }

    /**
     * Reloads the friend list for any page change, not only going back. The new view takes the
     * focus unless the tab bar has it (the first load of the tab).
     */
    public final void run()
    {
        owner.friendRanks = null;
        RankScreen.loadFriendList(owner);
        owner.components.removeElement(owner.overallView);
        owner.components.removeElement(owner.friendView);
        RankScreen.rebuildFriendView(owner);
        owner.addComponent(owner.friendView);
        // overallView may not exist yet when this tab is the first one opened.
        if (owner.overallView != null)
        {
            owner.overallView.selectable = false;
        }
        // The view and the tab bar never both take the focus; the view gets it only when the tab
        // bar lacks it.
        owner.friendView.selectable = !owner.tabMenu.selectable;
        owner.friendView.show();
        GameState.hideLoading();
    }
}
