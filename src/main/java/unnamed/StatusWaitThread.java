/*
 * Busy-waits until Connectivity.results[0] differs from its reset value, holding owner.menuChoice
 * at 4 meanwhile. It then sets menuChoice to 1 when the result is "0" and to 2 otherwise. After a
 * 500 ms pause it resets both results and clears owner.combo.
 */
package unnamed;

final class StatusWaitThread extends Thread
{

    private GameLevel owner;

    StatusWaitThread(GameLevel owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        // spin until a result has arrived
        do
        {
            // A null entry also ends the wait, and is then handled as a result other than "0".
            if (!"".equals(Connectivity.results[0])) {
                break;
            }
            owner.menuChoice = 4;
        }
        while (true);
        if ("0".equals(Connectivity.results[0])) {
            owner.menuChoice = 1;
        }
        else
        {
            owner.menuChoice = 2;
        }
        try
        {
            Thread.currentThread().sleep(500L);
        }
        catch (Exception e1) { }
        // A fresh two-element array readies results for the next request; this only happens after
        // the 500 ms pause.
        Connectivity.results = (new String[] {
            "", ""
        });
        owner.combo = 0;
        System.gc();
    }
}
