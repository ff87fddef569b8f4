/*
 * Vertical block of text entries that handles its own key and pointer input. Keys scroll the
 * content in 4-pixel steps, move the selection or report the current selection to the listener
 * through onCommand. A pointer release hit-tests the entries against scrolled coordinates and
 * selects the one found. fromText builds a block from wrapped lines, and hide and release both
 * drop the selection before the base class runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import game.core.GameCanvas;

/**
 * Simple multi-line text item that can wrap and navigate its lines.
 */
public final class TextBlock extends FormItem {

	/**
	 * While this is true, update switches on GameCanvas.keyCode rather than keyAction. The
	 * selection step still reads keyAction, so moving the selection needs keyCode 2 or 5 together
	 * with keyAction 2 or 5.
	 */
	private boolean useAltKeys = true;

	public TextBlock() {
		init();
		fullWidthHit = false;
		dirty = false;
		this.items = new Vector();
		this.font = Fonts.base;
		dirty = false;
	}

	public final void update() {
		int key;
		
		key = GameCanvas.keyAction;
		if (useAltKeys) {
			key = GameCanvas.keyCode;
		}
		switch (key)
		{
		case 1: // scroll up
		
			// Scrolling passes contentStart as the bound for upward moves and contentEnd for
			// downward ones to Scroller.scrollBy.
			if (scrollable) {
				scrollOffset = Scroller.scrollBy(contentStart, scrollOffset, -4, height, viewHeight);
			}
			 
			break;
			case 2:
		case 5: // move the selection
	        if (GameCanvas.keyAction == 2){
	            this.selectedIndex--;
	        } else if (GameCanvas.keyAction == 5)
	        {
	            this.selectedIndex++;
	        }
	        
	        scrollToSelected();
	        
	        break;
	        
        case 6: // scroll down
			
			if (scrollable) {                    
				scrollOffset = Scroller.scrollBy(contentEnd, scrollOffset,
						                         4, height, viewHeight);
			}
			break;
      
      case 8: // report the selection to the listener
    	  if (listener != null) {
        	  // The listener receives selectedIndex as its type argument, which is -1 after
        	  // clearSelection.
        	  listener.onCommand(this, selectedIndex);
		}
    	  break;
        default:
			break;		
          
		}
			
		
	}

	public final void pointerReleased() {

		// An active child is hidden before any hit test, even when the tap lands outside the
		// block.
		if (activeChild != null) {
			Gfx.log("  " + activeChild); 
			activeChild.hide();
		}
		int x;
		int y;
		// A queued tap uses queuedTapY, is consumed by resetting it to -1, and is shifted by
		// scrollOffset before the bounds test. A live pointer has the graphics translation removed
		// and is tested unscrolled, then shifted. For example, pointerY 120, translation 0,
		// originY 100 and scrollOffset 30 give 20 for the bounds test and 50 for item lookup.
		if (GameCanvas.queuedTapY != -1) {
			x = GameCanvas.pointerX - originX;
			y = (GameCanvas.queuedTapY - originY) + scrollOffset;
			GameCanvas.queuedTapY = -1;
			if (!Gfx.isInRect(x, y, 0, 0, width, height)) {
				return;
			}
		} else {
			x = GameCanvas.pointerX - GameCanvas.graphics.getTranslateX() - originX;
			y = GameCanvas.pointerY - GameCanvas.graphics.getTranslateY() - originY;
			if (!Gfx.isInRect(x, y, 0, 0, width, height)) {
				return;
			}
			y += scrollOffset;
		}
		short found = -1;
		TextItem item;
		// The first item hit wins. With fullWidthHit a row counts from itemSpacing across the full
		// width; otherwise the item's own bounds decide.
		for (short i = 0; i < this.items.size(); i++) {
			item = (TextItem) (this.items.elementAt(i));
			if (fullWidthHit) {
				if (Gfx.isInRect(x, y, itemSpacing, item.y, 
					 width, item.height)) {
				found = i;
				break;
			
			}
		} else {
				if (item.contains(x, y)) {
					found = i;
					break;
				}
		}
		}
		if (found == -1) {
			return;
			}
		// A tap on a different item fires onSelectionChanged; tapping the already selected item
		// only reactivates the block.
		boolean changed = (selectedIndex != found);
		select(found);
		if (changed) {
			onSelectionChanged();
		} else {
			setActive(true);
		}
	}

	/**
	 * Wraps text to width with font f and adds each wrapped line as its own entry in that font.
	 */
	public static final TextBlock fromText(String text, int 
			   width, Font f) {
		TextBlock block;
		block = new TextBlock();
		block.font = f;
		String lines[] = Gfx.wrapText(text, f, width);
		for (int i = 0; i < lines.length; i++) { 
			block.addLine(lines[i]).font = f;
				}
		return block;
	}

	public final void hide() {
		clearSelection();
		super.hide();
	}
		
	public final void release() {
		clearSelection();
		super.release();
	}

	/**
	 * Used by hide and release, so a block shown again starts with no selection and no active
	 * child.
	 */
	private void clearSelection() {
		select(-1);
		this.activeChild = null;
	}	
}
