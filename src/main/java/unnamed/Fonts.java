/*
 * All fonts use the system face. The plain aliases share one small plain Font and the bold aliases
 * share one small bold Font. Only header is medium bold.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts of the game-center screens, by use.
 */
public final class Fonts {

	/**
	 * The private constructor means the class is never instantiated; it only holds constants.
	 */
	private Fonts() {
	}

	public static final Font base = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font defaultFont = base;
	public static final Font font = base;
	public static final Font regular = base;
	public static final Font textFont = base;
	public static final Font listFont = base;
	public static final Font plainFont = base;
	public static final Font title = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font boldFont = title;
	public static final Font buttonFont = title;
	public static final Font header = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
}
