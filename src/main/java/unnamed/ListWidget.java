package unnamed;

import javax.microedition.lcdui.Graphics;

import game.core.GameCanvas;

/**
 * A vertical list of rows (TextItems) in items. Rows are stacked by addItem, in the list's own
 * coordinates (0 is the list's top-left corner), and the list scrolls to keep the selected row in
 * view. Up/down move the selection (round the ends when wrap is on; a row's first selectable line
 * is picked when it has none), left/right go to the row's own selectable lines, FIRE reports the
 * selected row to the listener.
 */
public final class ListWidget extends Component {

	public boolean wrap;
	public boolean scrollable = true;
	public boolean touchEnabled;

	private int scrollY;
	private int pressedRow = -1;

	public void setWidth(int width) {
		this.width = width;
		contentWidth = width;
	}

	public void addItem(TextItem row) {
		int top = 0;
		if (items.size() > 0) {
			TextItem last = (TextItem) items.lastElement();
			// A new row starts right under the last one. Heights that change later are only taken
			// up when show() stacks the rows again.
			top = last.y + last.height;
		}
		row.x = 0;
		row.y = top;
		// A row with no width of its own spans the whole list.
		if (row.width == 0) {
			row.width = contentWidth;
		}
		items.addElement(row);
	}

	/** Lays the rows out again from the top (after rows changed) and keeps the selection valid. */
	public void show() {
		visible = true;
		int top = 0;
		for (int i = 0; i < items.size(); i++) {
			TextItem row = (TextItem) items.elementAt(i);
			row.y = top;
			if (row instanceof TextAreaListItem) {
				TextAreaListItem li = (TextAreaListItem) row;
				// Text rows lay their block out again before their height is added to the running
				// top.
				li.layoutText(li.content);
			}
			top += row.height;
		}
		// Clamps a selection left past the end by removals. An empty list gives -1.
		if (selectedIndex >= items.size()) {
			selectedIndex = items.size() - 1;
		}
		// A focusable list with rows always ends up with a selection.
		if ((active || selectable) && selectedIndex < 0 && items.size() > 0) {
			select(0);
		}
		if (selectedIndex < 0) {
			scrollY = 0;
		}
		scrollToSelected();
	}

	public void select(int index) {
		// Indexes past the end clamp to the last row. Negative ones are kept and clear the
		// selection.
		if (index >= items.size()) {
			index = items.size() - 1;
		}
		selectedIndex = index;
		FormItem block = rowBlock(currentItem());
		// Entering a row whose block has nothing chosen picks its first line, so left/right and
		// FIRE have a target.
		if (block != null && block.selectedIndex < 0 && block.items.size() > 0) {
			block.select(0);
		}
		scrollToSelected();
	}

	public void clearSelection() {
		selectedIndex = -1;
		scrollY = 0;
	}

	/** Takes the selected row out and closes the gap. */
	public void removeCurrent() {
		if (selectedIndex < 0 || selectedIndex >= items.size()) {
			return;
		}
		items.removeElementAt(selectedIndex);
		show();
	}

	private void scrollToSelected() {
		TextItem row = currentItem();
		if (!scrollable || row == null) {
			return;
		}
		// Scrolls only as far as needed. For example, with row.y 100, height 20 and a view of 80,
		// scrollY becomes 40 so the row's bottom meets the window's bottom.
		if (row.y < scrollY) {
			scrollY = row.y;
		} else if (row.y + row.height > scrollY + height) {
			scrollY = row.y + row.height - height;
		}
	}

	/** The selectable lines of a row: a text row's block or a card's block. */
	private static FormItem rowBlock(TextItem row) {
		if (row instanceof TextAreaListItem) {
			return ((TextAreaListItem) row).content;
		}
		if (row instanceof ProfileCard) {
			return ((ProfileCard) row).block;
		}
		return null;
	}

	public void update() {
		int key = GameCanvas.changedAction;
		int n = items.size();
		if (n == 0) {
			return;
		}
		if (key == 1) {
			if (selectedIndex > 0) {
				select(selectedIndex - 1);
			} else if (wrap) {
				select(n - 1);
			}
		} else if (key == 6) {
			if (selectedIndex < n - 1) {
				select(selectedIndex + 1);
			} else if (wrap) {
				select(0);
			}
		} else if (key == 2 || key == 5) {
			FormItem block = rowBlock(currentItem());
			if (block != null) {
				// Left/right step through the row's block and stop at its ends instead of
				// wrapping.
				int i = block.selectedIndex + (key == 2 ? -1 : 1);
				if (i >= 0 && i < block.items.size()) {
					block.select(i);
				}
			}
		} else if (key == 8) {
			notifyListener();
		}
	}

	private int rowAtPointer() {
		// py is in the list's scrolled coordinates, so it can be compared with row.y directly.
		int py = GameCanvas.pointerY - y + scrollY;
		int px = GameCanvas.pointerX - x;
		if (px < 0 || px >= width || GameCanvas.pointerY < y || GameCanvas.pointerY >= y + height) {
			return -1;
		}
		for (int i = 0; i < items.size(); i++) {
			TextItem row = (TextItem) items.elementAt(i);
			if (py >= row.y && py < row.y + row.height) {
				return i;
			}
		}
		return -1;
	}

	public void pointerPressed() {
		pressedRow = rowAtPointer();
		if (pressedRow != -1) {
			select(pressedRow);
		}
	}

	public void pointerReleased() {
		int row = rowAtPointer();
		// A tap counts only when the release lands on the row that was pressed. The block line
		// under the pointer is then chosen before the listener is told.
		if (row != -1 && row == pressedRow) {
			FormItem block = rowBlock(currentItem());
			if (block != null) {
				int px = GameCanvas.pointerX - x;
				// The pointer is converted to the block's own coordinates: list coordinates minus
				// the block's origin.
				int py = GameCanvas.pointerY - y + scrollY - block.y;
				for (int i = 0; i < block.items.size(); i++) {
					if (((TextItem) block.items.elementAt(i)).contains(px - block.x, py)) {
						block.select(i);
					}
				}
			}
			notifyListener();
		}
		pressedRow = -1;
	}

	public void paint(Graphics g) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, width, height);
		g.translate(x, y - scrollY);
		for (int i = 0; i < items.size(); i++) {
			TextItem row = (TextItem) items.elementAt(i);
			// Rows wholly outside the scrolled window are skipped.
			if (row.y + row.height < scrollY || row.y > scrollY + height) {
				continue;
			}
			boolean on = (active || selectable) && i == selectedIndex;
			if (on) {
				g.setColor(0xD8EEFA);
				g.fillRect(0, row.y, width, row.height);
			}
			FormItem block = rowBlock(row);
			if (block != null) {
				// A row's block is drawn active only while its row is the highlighted one.
				block.active = on;
			}
			row.paint(g);
			g.setColor(0xE0E0E0);
			g.drawLine(0, row.y + row.height - 1, width - 1, row.y + row.height - 1);
		}
		// Undoes the translate and restores the caller's clip so that later painting is not cut to
		// the list.
		g.translate(-x, scrollY - y);
		g.setClip(cx, cy, cw, ch);
		if (scrollable && items.size() > 0) {
			TextItem last = (TextItem) items.lastElement();
			int total = last.y + last.height;
			if (total > height) {
				// The bar's height is the view's share of the content, at least 10 px. With a view
				// of 100 and a total of 400 it is 25; scrollY 150 of a 300 range puts it 37 px
				// down.
				int barH = Math.max(10, height * height / total);
				int barY = y + (height - barH) * scrollY / Math.max(1, total - height);
				g.setColor(0xB5B5B5);
				g.fillRect(x + width - 3, barY, 3, barH);
			}
		}
	}
}
