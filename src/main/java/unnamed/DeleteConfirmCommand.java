/*
 * Confirm-dialog action that calls MessageDetailScreen.confirmDelete only when choice is 1; any
 * other choice does nothing.
 */
package unnamed;

final class DeleteConfirmCommand extends ConfirmDialog
{

    private MessageDetailScreen owner;

    DeleteConfirmCommand(MessageDetailScreen owner)
    {
        this.owner = owner;
    }

    public final void execute()
    {
        if (choice == 1)
        {
            MessageDetailScreen.confirmDelete();
        }
    }
}
