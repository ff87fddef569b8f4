/*
 * Confirm-dialog action that calls MessagesScreen.confirm with its owner only when choice is 1.
 */
package unnamed;

final class ReloadCommand extends ConfirmDialog
{

    private MessagesScreen owner;

    ReloadCommand(MessagesScreen owner)
    {
        this.owner = owner;
    }

    public final void execute()
    {
        if (choice == 1)
        {
            MessagesScreen.confirm(owner);
        }
    }
}
