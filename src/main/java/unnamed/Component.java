package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import game.core.GameCanvas;

/**
 * Root widget and plain container: a rectangle holding child widgets in items. Children are laid
 * out in the same coordinates as the container (add stacks them downwards, rowSpacing apart). Key
 * input moves the selection over the children (up/down, or left/right for a horizontal container
 * such as a tab bar) and FIRE reports it to the listener.
 */
public class Component {

	public int x;
	public int y;
	public int width;
	public int height;

	public boolean visible = true;
	/** Has the input focus: receives keys and draws its selection. */
	public boolean active;
	/** Its selection is drawn even without the focus (lists and blocks). */
	public boolean selectable;

	public ActionListener listener;

	/** Navigable children. */
	public Vector items = new Vector();
	public int selectedIndex = -1;

	/** Row kind inside a list: 0 data row, 1 pager row. */
	public int state;

	public Font font;

	public int padding;
	public int rowSpacing;
	public int contentWidth;
	public boolean showBorder;

	/** Left/right keys move the selection instead of up/down (tab bars). */
	boolean horizontal;

	/** The child FIRE activates when nothing is selected. */
	Component defaultButton;

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// contentWidth is the width less padding on both sides, e.g. 200 with padding 5 gives 190.
		// Set padding first; it is read only here and in setWidth.
		contentWidth = width - (padding << 1);
	}

	public void setWidth(int width) {
		this.width = width;
		contentWidth = width - (padding << 1);
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/** Adds a child below the previous one. */
	public void add(Component c) {
		// The first child goes at y + padding; each later one goes below the previous child's
		// bottom plus rowSpacing.
		int top = y + padding;
		if (items.size() > 0) {
			Component last = (Component) items.lastElement();
			top = last.y + last.height + rowSpacing;
		}
		c.x = x + padding;
		c.y = top;
		// A child with no width, or one wider than the inner width, is set to the inner width.
		if (c.width == 0 || c.width > width - (padding << 1)) {
			c.setWidth(width - (padding << 1));
		}
		items.addElement(c);
	}

	public void setDefaultButton(Component button) {
		defaultButton = button;
	}

	public void select(int index) {
		// An index past the end clamps to the last child; with no children that is -1, meaning no
		// selection.
		if (index >= items.size()) {
			index = items.size() - 1;
		}
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			((Component) items.elementAt(selectedIndex)).active = false;
		}
		selectedIndex = index;
		if (index >= 0) {
			((Component) items.elementAt(index)).active = active;
		}
	}

	public TextItem currentItem() {
		if (selectedIndex < 0 || selectedIndex >= items.size()) {
			return null;
		}
		return (TextItem) items.elementAt(selectedIndex);
	}

	/** Makes the widget shown again with its selection on the first child when it has none. */
	public void show() {
		visible = true;
		if (selectedIndex < 0 && items.size() > 0) {
			select(0);
		} else {
			// An existing selection is kept and its child's focus is set again.
			select(selectedIndex);
		}
	}

	public void hide() {
		visible = false;
	}

	public void release() {
		items.removeAllElements();
		selectedIndex = -1;
	}

	protected void notifyListener() {
		if (listener != null) {
			listener.onCommand(this, selectedIndex);
		}
	}

	/** Per-frame key input. */
	public void update() {
		int key = GameCanvas.changedAction;
		// Horizontal containers use 2 and 5 (left and right), others 1 and 6 (up and down).
		// Horizontal ones report each move at once; vertical ones report only on FIRE.
		int prev = horizontal ? 2 : 1;
		int next = horizontal ? 5 : 6;
		if (key == prev) {
			if (selectedIndex > 0) {
				select(selectedIndex - 1);
				if (horizontal) {
					notifyListener();
				}
			}
		} else if (key == next) {
			if (selectedIndex < items.size() - 1) {
				select(selectedIndex + 1);
				if (horizontal) {
					notifyListener();
				}
			}
		} else if (key == 8) {
			// If defaultButton is not a child, indexOf gives -1 and nothing is selected. The
			// listener is called even with selectedIndex -1.
			if (selectedIndex < 0 && defaultButton != null) {
				select(items.indexOf(defaultButton));
			}
			notifyListener();
		}
	}

	/** Index of the child under the pointer, or -1. */
	protected int hitTest() {
		for (int i = 0; i < items.size(); i++) {
			if (((Component) items.elementAt(i)).contains(GameCanvas.pointerX, GameCanvas.pointerY)) {
				return i;
			}
		}
		return -1;
	}

	public void pointerPressed() {
		int i = hitTest();
		// A press only selects, except in tab bars, which report on press. A vertical container
		// reports on release over the same child, so releasing elsewhere does nothing.
		if (i != -1 && i != selectedIndex) {
			select(i);
			if (horizontal) {
				notifyListener();
			}
		}
	}

	public void pointerReleased() {
		int i = hitTest();
		if (i != -1 && i == selectedIndex && !horizontal) {
			notifyListener();
		}
	}

	public void paint(Graphics g) {
		if (showBorder) {
			g.setColor(0xB5B5B5);
			g.drawRect(x, y, width - 1, height - 1);
		}
		for (int i = 0; i < items.size(); i++) {
			Component c = (Component) items.elementAt(i);
			// Children's focus flags are recomputed on every paint; a child shows as selected when
			// the container has focus or is selectable.
			c.active = (active || selectable) && i == selectedIndex;
			if (horizontal && i == selectedIndex) {
				g.setColor(0x59A9DE);
				// The selected tab's background spans the full bar height; the orange underline
				// appears only while the bar has focus.
				g.fillRect(c.x, y, c.width, height);
				if (active) {
					g.setColor(0xFF8F00);
					g.fillRect(c.x, y + height - 3, c.width, 3);
				}
			}
			c.paint(g);
		}
		if (horizontal) {
			g.setColor(0x59A9DE);
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		}
	}
}
