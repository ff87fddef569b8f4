/*
 * Plain data holder extending Actor: package-visible fields with no behaviour of their own. The
 * constructor only sets timeout to 90, so every other field starts at Java's zero, false or null
 * default.
 */
package unnamed;

public final class LayoutNode extends Actor
{

    int posX;
    int posY;
    byte itemKind;
    int nextAction;
    int itemCount;
    int velocityX;
    int velocityY;
    int timeout;
    byte alignX;
    byte alignY;
    byte fontSize;
    byte depth;
    byte direction;
    LayoutNode[] children;
    int index;
    byte typeId;
    byte slot;
    byte alive;
    byte state;
    byte layer;
    short subtype;
    int startX, startY;
    int pixelX, pixelY;
    boolean flipped;
    byte scale;
    short frameW, frameH;
    byte shotA, shotB, shotC;
    byte shotIndexA, shotIndexB, shotIndexC;
    short hitW, hitH;
    byte spriteId;
    byte speed;
    byte groupIndex;

    public LayoutNode()
    {
        timeout = 90;
    }
}
