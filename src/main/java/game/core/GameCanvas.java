/*
 * Runs the game loop on its own thread. Each pass turns the key captured by the event callbacks
 * into per-frame codes, calls tick on the current Screen, clears the one-shot touch flags,
 * repaints unless paused, then sleeps out the rest of frameDelay. Input callbacks only write
 * static fields, and the loop and the screen read them, so all input state is shared through
 * statics. Until setScreen is given a Screen, frames pass with no update or paint. hideNotify and
 * showNotify toggle paused, which stops both repaint requests and painting.
 */
package game.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameState;
import unnamed.Gfx;

public final  class GameCanvas extends Canvas implements Runnable{
	
	public static int softKeyLeft = -6;
	public static int softKeyRight = -7;

	/**
	 * With 100 ms the loop runs at most about ten frames a second.
	 */
	private static int frameDelay = 100; // ms
	
	
	private static Screen screen; // 游戏最上层的窗体,接收事件
	

	public static short screenWidth;
	public static short screenHeight;
	/**
	 * Height read before full-screen mode was switched on; sizeChanged compares it with
	 * screenHeight.
	 */
	public static short initialHeight;
	
	
	
	public static boolean paused;
	public static boolean stopped;
	
	public static Graphics graphics;
	
	
	public static long frameStart;
	public static long frameTime;

	public static int  loopCount ;
	
	
	/**
	 * Reset at the start of every pass: the changed values are set only in a frame where the key
	 * differs from lastKey, while keyAction and keyCode carry the mapped current key.
	 */
	public static int changedKeyCode;
	public static int  changedAction;
	public static int  keyCode;
	public static int  keyAction;
	
	
	
	public static boolean  pressPending; // 触屏事件触发
	public static boolean  pointerHeld; // 当前是否在屏幕按着
	/**
	 * Set by pointerReleased and cleared after the screen's tick, so a release is seen by one tick
	 * only.
	 */
	public static boolean   releasePending;

	public static int  pointerX;
	public static int   pointerY;

	
	
	public static int lastPressX;
	public static int lastPressY;

	
	public static int  queuedTapY = -1;
	
	public static boolean dragging; // 是否拖动中

	
	private static int   lastDragX; // 上一次拖动的X轴
	private static int lastDragY;
	
	/**
	 * dragStart stays at the press point for the whole drag, while dragFrom is the previous drag
	 * position, so dragFrom to lastDrag is the latest step of the drag.
	 */
	public static int  dragStartX;
	public static int  dragStartY;

	public static int  dragFromX;
	public static int  dragFromY;




	/**
	 * currentKey is written by keyPressed and keyReleased, and lastKey holds what the loop last
	 * saw; the loop zeroes both at the end of every pass.
	 */
	private static int   lastKey;
	private static int currentKey;
	public static short   heldKeyTicks; // 按住某个键的帧数



	public GameCanvas() {
		// Read before setFullScreenMode changes the canvas size; the width and height read
		// afterwards are the full-screen ones.
		initialHeight = (short) getHeight();
		setFullScreenMode(true);

		
		screenWidth = (short) getWidth();
		screenHeight = (short) getHeight();
	}

	public  final void run() { 
		
		while (!stopped) {

			++ loopCount;
			
			try {
				frameStart = System.currentTimeMillis();

				
				changedAction = 0;
				changedKeyCode = 0;
				keyCode = 0;
				keyAction = 0;
				
				
				// 按键处理
				if (lastKey != currentKey) {

					// lastKey is zeroed every pass, so a key that arrived since the last frame
					// counts as a change for this frame and the hold counter restarts.
					lastKey = currentKey;

					changedAction = mapKeyAlt(currentKey); 
					heldKeyTicks = 0;
				} else if (currentKey != 0) {
					++heldKeyTicks;
				} else {
					heldKeyTicks = 0;
				}

				keyAction = mapKeyAlt(currentKey);
				keyCode = mapKey(currentKey);
				
				
				if (changedAction != 0) {
					changedKeyCode = mapKey(currentKey);
				} else {
					changedKeyCode = 0;
				}

				
				// Zeroing both makes each key press visible for one frame only; a held key is not
				// reported again unless keyPressed fires again.
				lastKey = 0;
				currentKey = 0;


				// 更新逻辑
				if (screen != null) { 
					screen.tick(); 
				}

				
				// 触屏 额外逻辑处理
				if (pressPending) {
					// One-shot touch flags are cleared after the tick, so exactly one update sees
					// each press or release.
					pressPending = false;
				}
	
				if (releasePending) {
					releasePending = false;
				}
				
				
				if (!paused) {

					// serviceRepaints blocks until the queued paint is done, so drawing finishes
					// inside this frame before its time is measured.
					repaint();
					serviceRepaints();

				}
				
				
				// 控制FPS
				frameTime = System.currentTimeMillis() - frameStart;

				if (frameTime < frameDelay) {
					// If update and paint take 30 ms, the loop sleeps 70 ms; a frame longer than
					// frameDelay does not sleep at all.
					Gfx.sleep(frameDelay - frameTime);
				}

				// Measured again so that frameTime includes the sleep.
				frameTime = System.currentTimeMillis() - frameStart;

			} catch (Exception e) {
				// An exception in one frame is printed and the loop goes on with the next frame,
				// so the thread keeps running.
				e.printStackTrace();
			}
		}

	}

	public static void setScreen(final Screen h) { 

		GameCanvas.screen  =  h;
	}
	
	protected final void sizeChanged(int a_width, int a_height) {
		super.sizeChanged(a_width, a_height);
		// Dimensions follow size changes only while initialHeight still equals screenHeight; if
		// the canvas grew from 300 to 320 when going full screen, the two differ and later changes
		// are ignored.
		if (initialHeight != screenHeight) { 
		
		}  else {
			screenHeight = (short) a_height;
			screenWidth = (short) a_width;
		}
	}

	public final void paint(final Graphics g) { 
		
        if (paused) {
            return;
        }
        
        if (screen == null) {
            return;
        }
        

        // Published statically so that code running inside render can draw with this paint call's
        // Graphics.
        GameCanvas.graphics  = g;
        
        screen.render(g); 
        


		// A two-line notice is drawn over the screen whenever GameState.callingLineId holds a
		// non-empty value.
		if (GameState.callingLineId == null || "".equals(GameState.callingLineId)) {

		} else {
			g.setColor(0);
			g.drawString("去掉测试号码设置接口后", 0, 20, 0);
			g.drawString("此提示自动消失", 0, 40, 0);
		}

	}

	/**
	 * Clearing the keys on hide and on show keeps a key pressed before the switch from being
	 * handled after it.
	 */
	public final void hideNotify() { 
		paused = true;
		keyAction = 0;
		lastKey = 0;
		currentKey = 0;
	}

	public final void showNotify() { 
		paused = false;
		keyAction = 0;
		lastKey = 0;
		currentKey = 0;
	}

	/**
	 * Only records the key; mapping and delivery happen in the next loop pass.
	 */
	public final void keyPressed(final int a_triggered) {
		
		this.currentKey = a_triggered;

	}

	// soft keys map to 98 (right) and 99 (left), other keys to their game action
	private int mapKey(int keyCode) {
		if (keyCode == 0) {
			return 0;
		} else if (keyCode == softKeyRight) {
			return 98;
		} else if (keyCode == softKeyLeft) {
			return 99;
		} else {
			return getGameAction(keyCode);
		}
	}

	public final void keyReleased(final int a_triggerd ) {

		// Releasing any key other than the current one leaves the current key in place.
		if (a_triggerd == this.currentKey ) {
			this.currentKey  = 0;
			this.lastKey  = 0;
		}

	}

	/**
	 * Gives the same mapping as mapKey and supplies the change and action values of each frame.
	 */
	private int mapKeyAlt(int keyCode) {
		if (keyCode == 0) {
			return 0;
		} else if (keyCode == softKeyRight) {
			return 98;
		} else if (keyCode == softKeyLeft) {
			return 99;
		} else {
			return getGameAction(keyCode);
		}
	}

	/**
	 * Empty, so auto-repeat events add nothing and a held key counts only through keyPressed.
	 */
	public final void keyRepeated(int a_triggerd) {
		
	}
	
	
	
	protected final void pointerPressed(int a_x, int a_y) {
		pressPending  = true;
		pointerHeld  = true;
		pointerX  = a_x;
		pointerY  = a_y;
		lastPressX  = pointerX;
		lastPressY  = pointerY;
		System.out.println(")))pressed... x:" + pointerX + " y:" + pointerY);
		

	}
	protected final void pointerReleased(int a_x, int a_y) {
		releasePending  = true;
		pointerHeld  = false;
		// A release that ends a drag is not flagged, so a drag does not also count as a tap.
		if (dragging ) {
			dragging  = false;
			releasePending  = false;
		}
		System.out.println("released... x:" + a_x + " y:" + a_y);
		pointerX  = a_x;
		pointerY  = a_y;
		lastPressX  = pointerX;
		lastPressY  = pointerY;
	}

	protected final void pointerDragged(int a_x, int a_y) {

        // On the first drag event of a gesture both drag origins start at the press point.
        if (!dragging ) {
            dragFromX  = lastPressX;
            dragStartX  = lastPressX;
            dragFromY  = lastPressY;
            dragStartY  = lastPressY;
            System.out.println(")))dragStartX... x:"+dragStartX+" dragStartY:"+dragStartY
            		+" pointX:"+pointerX+"  pointY:"+pointerY);
        } else {
            dragFromX  = lastDragX;
            dragFromY  = lastDragY;
        }

        lastDragX  = a_x;
        lastDragY  = a_y;
        // dragging turns on only once Gfx.isNear reports the point away from the press point, so
        // small movement after a press still counts as a tap.
        if (!dragging  && !Gfx.isNear(a_x, a_y, lastPressX, lastPressY)) {
            dragging  = true;
        }
		
	}

}
