/*
 * Background reload of RankScreen's overall tab. It clears the static overallRanks, fetches the
 * page held in overallPage, and swaps the rebuilt overall view in for whichever list view was
 * present. It then focuses that view and hides the loading indicator.
 */
package unnamed;

final class OverallRankLoader extends Thread
{

    private RankScreen owner;

    OverallRankLoader(RankScreen owner)
    {
        this.owner = owner;
    }

    /**
     * Reloads the overall list and swaps in a rebuilt view, for either page direction.
     */
    public final void run()
    {
        RankScreen.overallRanks = null;
        RankScreen.loadOverallListStatic();
        owner.components.removeElement(owner.friendView);
        owner.components.removeElement(owner.overallView);
        RankScreen.rebuildOverallView(owner);
        owner.addComponent(owner.overallView);
        if (owner.friendView != null)
        {
            owner.friendView.selectable = false;
        }
        owner.overallView.selectable = true;
        owner.overallView.show();
        GameState.hideLoading();
    }
}
