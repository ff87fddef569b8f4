package unnamed;

/**
 * What GameCanvas drives on the current screen: a key press, a key release, the per-frame update
 * and the per-frame draw.
 */
interface Listener {
    void keyPressed(int key);
    void keyReleased(int key);
    void update();
    void paint();
}
