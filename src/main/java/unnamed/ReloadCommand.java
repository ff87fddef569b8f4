package unnamed;

final class ReloadCommand extends ConfirmDialog
{

    private ScreenCache owner;

    ReloadCommand(ScreenCache owner)
    {
        this.owner = owner;
    }

    /**
     * Only dialog choice 1 goes ahead; every other choice does nothing.
     */
    public final void execute()
    {
        if (choice == 1)
        {
            ScreenCache.confirm(owner);
        }
    }
}
