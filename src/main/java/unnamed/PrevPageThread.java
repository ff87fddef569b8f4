package unnamed;

final class PrevPageThread extends Thread
{

    private RankScreen owner;

    PrevPageThread(RankScreen owner)
    {
        this.owner = owner;
    }

    /**
     * Reloads the friend list for any page change, not only going back. The new view is left
     * without focus, unlike the overall reload.
     */
    public final void run()
    {
        owner.friendRanks = null;
        RankScreen.loadFriendList(owner);
        owner.components.removeElement(owner.overallView);
        owner.components.removeElement(owner.friendView);
        RankScreen.rebuildFriendView(owner);
        owner.addComponent(owner.friendView);
        if (owner.overallView != null)
        {
            owner.overallView.selectable = false;
        }
        owner.friendView.selectable = false;
        GameState.hideLoading();
    }
}
