package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.core.GameCanvas;

/**
 * A block of text lines laid out as a flow: every item sits in children, with coordinates
 * relative to the block's top-left corner. The add* methods that start a new line put the item at
 * the left edge below the current line; the others put it after the previous item on the same
 * line (moving to a new line when it does not fit and wrap is on). Lines added to items become
 * selectable: left/right (and up/down) move the selection and FIRE reports it to the listener.
 */
public class FormItem extends TextItem {

	/** Every line and inline item, in the order added. */
	public Vector children = new Vector();

	public boolean wrap = true;
	public int paddingX = 2;
	public int paddingY = 2;
	/* Component.padding is added to both paddings. */
	/** Gap between lines. */
	public int lineSpacing = 2;
	/** Gap between inline items. */
	public int itemSpacing = 2;
	/** Longest text kept on one line (0: no limit); longer text is cut with "..". */
	public int maxChars;
	/** The selection is drawn even when the block has no focus. */
	public boolean showSelection;
	/** Extra space above the first line. */
	public int offsetY;
	/** Height of the lines (without the padding). */
	public int textHeight;

	public boolean scrollable;
	public int scrollOffset;
	public int contentStart;
	public int contentEnd;
	/** Height of the visible window when the block scrolls. */
	public int viewHeight;

	/** Where the block was last drawn, in the coordinates of the graphics translation. */
	public int originX;
	public int originY;
	public boolean fullWidthHit = true;
	public boolean dirty;
	public Component activeChild;

	private int lineY;
	private int lineHeight;

	public FormItem() {
		font = Fonts.base;
		init();
	}

	/** Empties the block and puts the layout position back at the top. */
	public void init() {
		children.removeAllElements();
		items.removeAllElements();
		selectedIndex = -1;
		textHeight = 0;
		lineY = 0;
		lineHeight = 0;
		scrollOffset = 0;
		dirty = true;
		// An empty block is only as tall as its top and bottom paddingY.
		height = paddingY << 1;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		setWidth(width);
		// The height given here is the visible window; the block's own height follows its content.
		viewHeight = height;
		// contentEnd is how far the block can scroll, e.g. content 300 high in a 200 window gives
		// 100, and 0 when it fits.
		contentEnd = Math.max(0, this.height - viewHeight);
	}

	public void setWidth(int width) {
		this.width = width;
		contentWidth = width - ((paddingX + padding) << 1);
	}

	/** Right edge of the text area. */
	private int right() {
		// Falls back to the full width less paddings when contentWidth is not positive.
		return paddingX + padding + (contentWidth > 0 ? contentWidth : width - ((paddingX + padding) << 1));
	}

	public void setHeight(int height) {
		viewHeight = height;
	}

	private String cut(String s) {
		if (maxChars > 0 && s != null && s.length() > maxChars) {
			// For example, maxChars 4 turns "abcdefg" into "abcd..".
			return s.substring(0, maxChars) + "..";
		}
		return s;
	}

	/** Puts an item into the flow; a new line starts when asked or when it does not fit. */
	private TextItem place(TextItem t, boolean newLine) {
		if (t.font == null) {
			t.font = font;
		}
		// Only an item without a width is measured, so a preset width is kept.
		if (t.text != null && t.font != null && t.width == 0) {
			t.width = t.font.stringWidth(t.text);
			t.height = t.font.getHeight();
		}
		int left = paddingX + padding;
		int right = right();
		int nextX = left;
		if (children.size() > 0) {
			// An item on the same line follows the previous item where it now is.
			TextItem last = (TextItem) children.lastElement();
			nextX = last.x + last.width + itemSpacing;
			// Wrapping needs right > left, so a block without a usable width never wraps.
			if (newLine || (wrap && right > left && nextX + t.width > right)) {
				// The next line starts below the tallest item of the current line.
				lineY += lineHeight + lineSpacing;
				lineHeight = 0;
				nextX = left;
			}
		}
		t.x = nextX;
		t.y = paddingY + padding + offsetY + lineY;
		if (t.height > lineHeight) {
			lineHeight = t.height;
		}
		children.addElement(t);
		textHeight = offsetY + lineY + lineHeight;
		// The height is recomputed after every item, so it always covers the content plus both
		// paddings.
		height = textHeight + ((paddingY + padding) << 1);
		contentEnd = Math.max(0, height - viewHeight);
		dirty = true;
		return t;
	}

	private TextItem text(String s, int color) {
		return new TextItem(color, cut(s), font);
	}

	/** A new line of text in the given colour. */
	public TextItem addLabel(String s, int color) {
		return place(text(s, color), true);
	}

	/** An item on a new line. */
	public TextItem addLabel(TextItem item) {
		return place(item, true);
	}

	/** A new line of text in the block's colour. */
	public TextItem addLine(String s) {
		return place(text(s, color), true);
	}

	/** Text wrapped to the block's width (once it has one) on new lines; returns the last line. */
	public TextItem addParagraph(String s) {
		int w = right() - paddingX - padding;
		// Before the block has a width, the text is not wrapped at all.
		String[] parts = Gfx.wrapText(s, font, w > 0 ? w : Integer.MAX_VALUE);
		TextItem last = null;
		for (int i = 0; i < parts.length; i++) {
			last = place(new TextItem(color, parts[i], font), true);
		}
		// Null when the text gives no lines.
		return last;
	}

	/** Text after the previous item on the same line. */
	public TextItem addLink(String s, int color) {
		return place(text(s, color), false);
	}

	/** Text with its own font after the previous item on the same line. */
	public TextItem addText(String s, int color, javax.microedition.lcdui.Font f) {
		return place(new TextItem(color, cut(s), f), false);
	}

	/** An arrow (or any mark) in the link colour after the previous item. */
	public TextItem addArrow(String s, javax.microedition.lcdui.Font f) {
		return place(new TextItem(0x59A9DE, s, f), false);
	}

	/** Text at the right edge of the current line. */
	public TextItem addRightLabel(String s, int color) {
		TextItem t = place(text(s, color), false);
		int right = right();
		// Moved to the right edge only when it ends short of it; an item that reaches or passes
		// the edge stays where it was placed.
		if (t.x + t.width < right) {
			t.x = right - t.width;
		}
		return t;
	}

	/** An item after the previous one on the same line. */
	public TextItem addEntry(TextItem item) {
		return place(item, false);
	}

	public void select(int index) {
		if (index >= items.size()) {
			index = items.size() - 1;
		}
		// Unlike Component.select, no focus flags change here; paint marks the selected line.
		selectedIndex = index;
	}

	public TextItem currentItem() {
		if (selectedIndex < 0 || selectedIndex >= items.size()) {
			return null;
		}
		return (TextItem) items.elementAt(selectedIndex);
	}

	/** Scrolls so that the selected line is inside the visible window. */
	public void scrollToSelected() {
		// The selection is clamped to the items; with no items it ends at -1 and nothing scrolls.
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
		if (selectedIndex >= items.size()) {
			selectedIndex = items.size() - 1;
		}
		TextItem t = currentItem();
		if (!scrollable || t == null || viewHeight <= 0) {
			return;
		}
		// Scrolls as little as needed: up to the line's top, or down until its bottom meets the
		// window's bottom. For example, view 100 and a line at y 180, 14 high, give offset 94.
		if (t.y < scrollOffset) {
			scrollOffset = t.y;
		} else if (t.y + t.height > scrollOffset + viewHeight) {
			scrollOffset = t.y + t.height - viewHeight;
		}
	}

	public void onSelectionChanged() {
		scrollToSelected();
	}

	/** Activating the block reports its selection to the listener. */
	public void setActive(boolean on) {
		active = on;
		activeChild = on ? currentItem() : null;
		if (on) {
			// Activation reports at once, even when nothing is selected (-1).
			notifyListener();
		}
	}

	public void update() {
		int key = GameCanvas.changedAction;
		// Left and up move back, right and down move forward, without wrapping around.
		if (key == 2 || key == 1) {
			if (selectedIndex > 0) {
				selectedIndex--;
			}
			scrollToSelected();
		} else if (key == 5 || key == 6) {
			if (selectedIndex < items.size() - 1) {
				selectedIndex++;
			}
			scrollToSelected();
		} else if (key == 8) {
			notifyListener();
		}
	}

	private int hitLine() {
		// The pointer is converted to block coordinates by removing the current translation and
		// where the block was last drawn, then adding the scroll. It is only right after a paint.
		int px = GameCanvas.pointerX - GameCanvas.graphics.getTranslateX() - originX;
		int py = GameCanvas.pointerY - GameCanvas.graphics.getTranslateY() - originY + scrollOffset;
		for (int i = 0; i < items.size(); i++) {
			if (((TextItem) items.elementAt(i)).contains(px, py)) {
				return i;
			}
		}
		return -1;
	}

	public void pointerPressed() {
		if (GameCanvas.graphics == null) {
			return;
		}
		int i = hitLine();
		if (i != -1) {
			select(i);
		}
	}

	public void pointerReleased() {
		if (GameCanvas.graphics == null) {
			return;
		}
		int i = hitLine();
		if (i != -1 && i == selectedIndex) {
			notifyListener();
		}
	}

	public void paint(Graphics g) {
		// Recorded for hitLine, which needs where the block was drawn.
		originX = x;
		originY = y;
		// The caller's clip is saved and restored, so the block is cut to its window without
		// affecting later drawing.
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int h = scrollable && viewHeight > 0 ? viewHeight : height;
		g.clipRect(x, y, width, h);
		if (showBorder) {
			g.setColor(0xB5B5B5);
			g.drawRect(x, y, width - 1, h - 1);
		}
		// Children's block-relative coordinates become screen coordinates shifted up by
		// scrollOffset. The translate after the loop must undo it exactly.
		g.translate(x, y - scrollOffset);
		TextItem sel = active || selectable || showSelection ? currentItem() : null;
		for (int i = 0; i < children.size(); i++) {
			TextItem t = (TextItem) children.elementAt(i);
			// Every child's flag is recomputed, so only the selected line draws highlighted, and
			// only while the block is active, selectable or showSelection.
			t.active = t == sel;
			t.paint(g);
		}
		g.translate(-x, scrollOffset - y);
		g.setClip(cx, cy, cw, ch);
	}
}
