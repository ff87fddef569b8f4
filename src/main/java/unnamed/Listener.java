package unnamed;

/**
 * Callbacks for selection, scrolling, confirm and cancel input.
 */
interface Listener {
    void select(int idx);
    void scroll(int delta);
    void confirm();
    void cancel();
}
