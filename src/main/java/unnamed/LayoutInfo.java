/*
 * Holds a visibility flag, mode, position, size and anchor point for a layout.
 */
package unnamed;

public class LayoutInfo {
  boolean visible = true;

  byte mode;

  int left;

  int top;

  int width;

  int height;

  int anchorY;

  int anchorX;
}
