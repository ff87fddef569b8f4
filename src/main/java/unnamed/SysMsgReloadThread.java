/*
 * Background reload for MessagesScreen. It clears whichever static message list the owner
 * currently shows, system or user, and reloads it. It then swaps a rebuilt, focused listView into
 * components and hides the loading indicator.
 */
package unnamed;

final class SysMsgReloadThread extends Thread
{

    private MessagesScreen owner;

    SysMsgReloadThread(MessagesScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        if (MessagesScreen.showsSystemMessages(owner))
        {
            MessagesScreen.systemMessages = null;
        } else
        {
            MessagesScreen.userMessages = null;
        }
        System.out.println("this is reloadSysMsg");
        MessagesScreen.loadMessages(owner);
        System.out.println("this is reloadSysMsg");
        // Both views are removed but only listView is added back, so secondaryView is left out of
        // components and unfocused.
        owner.components.removeElement(owner.secondaryView);
        owner.components.removeElement(owner.listView);
        MessagesScreen.buildListView(owner);
        owner.addComponent(owner.listView);
        if (owner.secondaryView != null)
        {
            owner.secondaryView.selectable = false;
        }
        owner.listView.selectable = true;
        owner.listView.show();
        GameState.hideLoading();
    }
}
