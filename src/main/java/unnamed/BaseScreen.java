package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import game.core.GameCanvas;

/**
 * A full game-center page: a 25-pixel title bar, the content area (contentX, contentY,
 * contentWidth, contentHeight) holding the widgets in components, and a 25-pixel soft-key bar
 * showing labels. The left soft key opens the module menu when labels[0] is set, the right one
 * calls onBack(). Widgets report to the screen through onCommand.
 */
public class BaseScreen extends Component implements ActionListener {

	/** Soft-key captions: left, right. */
	public String[] labels = new String[] { "菜单", "返回" };
	public Vector components = new Vector();
	public String title;
	/** 1 the main pages (logo in the title bar), 2 forms, 3 lists. */
	public int screenType;

	public int screenWidth;
	public int screenHeight;
	public int contentX;
	public int contentY;
	public int contentWidth;
	public int contentHeight;

	/**
	 * Height of both the title bar and the soft-key bar. The content area is the screen minus
	 * both, e.g. 320 - 50 = 270 pixels.
	 */
	private static final int BAR = 25;

	/** The module menu: captions and the screen code each opens. */
	private String[] menuNames;
	/**
	 * buildMenu fills menuNames and menuCodes together, so they always have equal length and
	 * matching order.
	 */
	private int[] menuCodes;
	private boolean menuOpen;
	private int labelY;
	private int rightLabelX;
	private int menuIndex;

	public BaseScreen() {
		screenWidth = GameCanvas.screenWidth;
		screenHeight = GameCanvas.screenHeight;
		setBounds(0, 0, screenWidth, screenHeight);
		contentX = 0;
		contentY = BAR;
		contentWidth = screenWidth;
		contentHeight = screenHeight - (BAR << 1);
		font = Fonts.title;
	}

	/** Adds a widget to the page; it reports to the page unless it already has a listener. */
	public void addComponent(Component c) {
		if (c.listener == null) {
			c.listener = this;
		}
		components.addElement(c);
	}

	/**
	 * A two-tab bar at the given place (tabs inset from both ends), added to the page with the
	 * first tab selected; choosing a tab reports it to the page.
	 */
	public Component createTabBar(String first, String second, int x, int y, int w, int h, int inset) {
		Component bar = new Component();
		bar.horizontal = true;
		bar.selectable = true;
		bar.setBounds(x, y, w, h);
		// Each tab gets half of the width left after the insets, e.g. w 240 with inset 10 gives
		// two tabs of 110 pixels.
		int tabWidth = (w - (inset << 1)) >> 1;
		String[] names = { first, second };
		for (int i = 0; i < 2; i++) {
			Tab tab = new Tab(names[i]);
			tab.x = x + inset + i * tabWidth;
			tab.width = tabWidth;
			tab.y = y + ((h - tab.height) >> 1);
			bar.items.addElement(tab);
		}
		bar.selectedIndex = 0;
		addComponent(bar);
		return bar;
	}

	/** A tab: its caption centred in its part of the bar. */
	private static final class Tab extends TextItem {
		Tab(String caption) {
			super(0, caption, Fonts.title);
		}

		public void drawText(Graphics g) {
			g.setFont(font);
			g.setColor(active ? 0xFFFFFF : 0x333333);
			g.drawString(text, x + (width >> 1), y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** Right soft key: leave the page. */
	public void onBack() {
		GameState.stop();
	}

	public void onCommand(Object source, int action) {
	}

	/** Places the soft-key captions in the bottom bar (left-aligned and right-aligned). */
	public void layoutLabels() {
		Font f = Fonts.title;
		labelY = screenHeight - BAR + ((BAR - f.getHeight()) >> 1);
		// The right caption ends 4 pixels from the right edge; a null caption counts as width 0.
		rightLabelX = screenWidth - 4 - (labels[1] == null ? 0 : f.stringWidth(labels[1]));
	}

	/** One entry per module flag in GameState.parseModules' order; the account flag (7) gives the settings page. */
	private void buildMenu() {
		String[] names = { "排行榜", "成就", "挑战", "好友", "消息", "逛逛", "设置" };
		// names, modules and codes are parallel arrays and must keep the same length and order.
		// When moduleEnabled is null, every entry is shown.
		int[] modules = { 0, 1, 2, 3, 5, 6, 7 };
		int[] codes = { 1, 2, 3, 5, 6, 7, 9 };
		Vector n = new Vector();
		Vector c = new Vector();
		for (int i = 0; i < modules.length; i++) {
			if (GameState.moduleEnabled == null || GameState.moduleEnabled[modules[i]]) {
				n.addElement(names[i]);
				c.addElement(new Integer(codes[i]));
			}
		}
		menuNames = new String[n.size()];
		n.copyInto(menuNames);
		menuCodes = new int[c.size()];
		for (int i = 0; i < menuCodes.length; i++) {
			menuCodes[i] = ((Integer) c.elementAt(i)).intValue();
		}
	}

	/** Keys the page used are cleared so the widgets below do not see them again. */
	private static void consumeKeys() {
		GameCanvas.keyAction = 0;
		GameCanvas.changedAction = 0;
		GameCanvas.keyCode = 0;
		GameCanvas.changedKeyCode = 0;
	}

	private void openMenuEntry(int i) {
		menuOpen = false;
		// This only records the code in GameState.instance.pendingValue; the page itself is not
		// changed here.
		GameState.instance.pendingValue = menuCodes[i];
	}

	/** Soft keys and the module menu. */
	public void update() {
		// Key codes: 1 up, 6 down, 8 FIRE, 99 left soft key, 98 right soft key.
		int key = GameCanvas.changedKeyCode;
		if (menuOpen) {
			if (key == 1) {
				// Adding length - 1 keeps the value non-negative, so the selection wraps, e.g.
				// index 0 of 7 entries becomes 6.
				menuIndex = (menuIndex + menuNames.length - 1) % menuNames.length;
			} else if (key == 6) {
				menuIndex = (menuIndex + 1) % menuNames.length;
			} else if (key == 8 || key == 99) {
				openMenuEntry(menuIndex);
			} else if (key == 98) {
				menuOpen = false;
			}
			// While the menu is open, every key is consumed so the widgets below never see it.
			consumeKeys();
			return;
		}
		// The menu opens only while the left caption is exactly the default menu caption; a page
		// that renames or clears labels[0] has no menu.
		if (key == 99 && labels[0] != null && labels[0].equals("菜单")) {
			buildMenu();
			menuIndex = 0;
			// With no enabled module, the menu stays closed, which also keeps the modulo in the
			// wrap from dividing by zero.
			menuOpen = menuNames.length > 0;
			consumeKeys();
		} else if (key == 98 && labels[1] != null && labels[1].length() > 0) {
			consumeKeys();
			onBack();
		}
	}

	private int menuTop() {
		// Entries are 22 pixels high, stacked upwards from the soft-key bar. For example, 7
		// entries on a 320-pixel screen start at 320 - 25 - 154 = 141.
		return screenHeight - BAR - menuNames.length * 22;
	}

	public void pointerPressed() {
		// Presses are ignored while the menu is open; only the release picks an entry or closes
		// the menu.
		if (menuOpen) {
			return;
		}
		// Widgets are searched from the last added, so the topmost visible one under the pointer
		// gets the press, and only that one.
		for (int i = components.size() - 1; i >= 0; i--) {
			Component c = (Component) components.elementAt(i);
			if (c.visible && c.contains(GameCanvas.pointerX, GameCanvas.pointerY)) {
				c.pointerPressed();
				return;
			}
		}
	}

	public void pointerReleased() {
		int px = GameCanvas.pointerX;
		int py = GameCanvas.pointerY;
		// A tap on the bottom bar becomes a soft-key code (left half 99, right half 98) and goes
		// through update(), so touch and keys share one path, menu included.
		if (py >= screenHeight - BAR) {
			GameCanvas.changedKeyCode = px < (screenWidth >> 1) ? 99 : 98;
			update();
			return;
		}
		if (menuOpen) {
			// The py check below is needed because integer division rounds towards zero: a tap up
			// to 21 pixels above the menu also gives 0. Any other tap closes the menu.
			int i = (py - menuTop()) / 22;
			if (py >= menuTop() && px < screenWidth >> 1 && i < menuNames.length) {
				openMenuEntry(i);
			} else {
				menuOpen = false;
			}
			return;
		}
		for (int i = components.size() - 1; i >= 0; i--) {
			Component c = (Component) components.elementAt(i);
			if (c.visible && c.contains(px, py)) {
				c.pointerReleased();
				return;
			}
		}
	}

	/** Background and title bar. */
	public void drawSettingsMenu(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0x59A9DE);
		g.fillRect(0, 0, screenWidth, BAR);
		// Main pages, and pages without a title, show the logo image instead of a title.
		if (screenType == 1 || title == null) {
			if (GameState.titleBar != null) {
				g.drawImage(GameState.titleBar, 4, (BAR - GameState.titleBar.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			Font f = font != null ? font : Fonts.title;
			g.setFont(f);
			g.setColor(0xFFFFFF);
			g.drawString(title, screenWidth >> 1, (BAR - f.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** Soft-key bar and, when open, the module menu above its left end. */
	public void drawOptionList(Graphics g) {
		int top = screenHeight - BAR;
		g.setColor(0x59A9DE);
		g.fillRect(0, top, screenWidth, BAR);
		g.setFont(Fonts.title);
		g.setColor(0xFFFFFF);
		// Captions are laid out on every paint, so a change to labels shows at the next frame.
		layoutLabels();
		if (labels[0] != null) {
			g.drawString(labels[0], 4, labelY, Graphics.TOP | Graphics.LEFT);
		}
		if (labels[1] != null) {
			g.drawString(labels[1], rightLabelX, labelY, Graphics.TOP | Graphics.LEFT);
		}
		if (!menuOpen) {
			return;
		}
		int my = menuTop();
		int mw = screenWidth >> 1;
		g.setColor(0xFFFFFF);
		g.fillRect(0, my, mw, top - my);
		g.setColor(0x59A9DE);
		g.drawRect(0, my, mw - 1, top - my - 1);
		for (int i = 0; i < menuNames.length; i++) {
			if (i == menuIndex) {
				g.setColor(0xD8EEFA);
				g.fillRect(1, my + i * 22 + 1, mw - 2, 21);
			}
			g.setColor(i == menuIndex ? 0xFF8F00 : 0x333333);
			g.drawString(menuNames[i], 8, my + i * 22 + ((22 - Fonts.title.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
		}
	}

	public void paint(Graphics g) {
		// Paint order: background and title, then widgets, then the bars and the menu, so the menu
		// covers the widgets.
		drawSettingsMenu(g);
		for (int i = 0; i < components.size(); i++) {
			Component c = (Component) components.elementAt(i);
			if (c.visible) {
				c.paint(g);
			}
		}
		drawOptionList(g);
	}

	public void hide() {
		// The menu is closed whenever the page is hidden, so it is never open when the page comes
		// back.
		menuOpen = false;
		super.hide();
	}

	public void release() {
		for (int i = 0; i < components.size(); i++) {
			((Component) components.elementAt(i)).release();
		}
		components.removeAllElements();
	}
}
