package unnamed;

/**
 * Plain data holder; timeout starts at 90.
 */
public final class LayoutNode extends Player2
{

    int posX;
    int posY;
    byte mode3;
    int nextAction;
    int itemCount;
    int level2;
    int step;
    int timeout;
    byte alignX;
    byte alignY;
    byte fontSize;
    byte depth;
    byte direction;
    LayoutNode[] children;

    public LayoutNode()
    {
        timeout = 90;
    }
}
