package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Helpers of the game-center screens: images, text measuring and wrapping, list rows for empty
 * pages and paging, and small utilities.
 */
public final class Gfx {

	private Gfx() {
	}

	public static void log(String s) {
		System.out.println(s);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Whether two points are within 10 pixels of each other on both axes. */
	public static boolean isNear(int x1, int y1, int x2, int y2) {
		// Both differences are inclusive, so points exactly 10 pixels apart on each axis still
		// count as near.
		return Math.abs(x1 - x2) <= 10 && Math.abs(y1 - y2) <= 10;
	}

	/** Whether the point (px, py) lies inside the rectangle. */
	public static boolean isInRect(int px, int py, int x, int y, int w, int h) {
		// The left and top edges count as inside; x + w and y + h are just outside.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/** A copy of a part of an image. */
	public static Image crop(Image src, int x, int y, int w, int h) {
		return Image.createImage(src, x, y, w, h, 0);
	}

	/** An image from the application's resources, or null when it cannot be read. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			// The error is only printed, so callers get null and must check it before drawing.
			e.printStackTrace();
			return null;
		}
	}

	/** Splits "http://host/path" into {host, /path}; null for anything else. */
	public static String[] parseImageUrl(String url) {
		if (url == null || !url.startsWith("http://")) {
			return null;
		}
		String rest = url.substring(7);
		int slash = rest.indexOf('/');
		// A slash at 0 means an empty host and -1 means no path; both give null.
		if (slash <= 0) {
			return null;
		}
		return new String[] { rest.substring(0, slash), rest.substring(slash) };
	}

	/** The image scaled to w x h (nearest pixel); null stays null. */
	public static Image scaleImage(Image src, int w, int h) {
		if (src == null) {
			return null;
		}
		int sw = src.getWidth();
		int sh = src.getHeight();
		int[] in = new int[sw * sh];
		src.getRGB(in, 0, sw, 0, 0, sw, sh);
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			// The source row comes from truncating division: scaling 70 rows to 35 reads source
			// row 68 for output row 34.
			int row = (y * sh / h) * sw;
			for (int x = 0; x < w; x++) {
				out[y * w + x] = in[row + x * sw / w];
			}
		}
		return Image.createRGBImage(out, w, h, true);
	}

	/** The pieces of s between the separators (empty pieces kept). */
	public static String[] split(String s, String sep) {
		Vector parts = new Vector();
		int from = 0;
		int at;
		while ((at = s.indexOf(sep, from)) != -1) {
			parts.addElement(s.substring(from, at));
			from = at + sep.length();
		}
		// The rest after the last separator is always added, so "a,,b" gives {"a", "", "b"} and
		// "a," gives {"a", ""}.
		parts.addElement(s.substring(from));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** Length counting a Chinese (non-ASCII) character as 2. */
	public static int textLength(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			// Any char above 0x7F counts 2, not only Chinese ones, so "ab中" measures 4.
			n += s.charAt(i) > 0x7F ? 2 : 1;
		}
		return n;
	}

	/** Whether s holds anything but letters, digits, underscores and Chinese characters. */
	public static boolean hasSpecialChars(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean plain = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '_' || (c >= 0x4E00 && c <= 0x9FA5);
			if (!plain) {
				return true;
			}
		}
		return false;
	}

	/** The lines of text broken to fit the width in the font; a newline always breaks. */
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		if (text == null) {
			text = "";
		}
		int start = 0;
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				lineWidth = 0;
				continue;
			}
			int cw = font.charWidth(c);
			// The i > start check keeps at least one character on each line, so a character wider
			// than the width still moves on.
			if (lineWidth + cw > width && i > start) {
				lines.addElement(text.substring(start, i));
				start = i;
				lineWidth = 0;
			}
			lineWidth += cw;
		}
		// The last piece is always added, so null or empty text gives one empty line and a
		// trailing newline gives an empty last line.
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * A server time as "yyyy-MM-dd HH:mm": a number is read as milliseconds (seconds when short)
	 * since 1970, text is cut after the minutes.
	 */
	public static String formatTime(String time) {
		if (time == null) {
			return "";
		}
		time = time.trim();
		try {
			long t = Long.parseLong(time);
			// Ten digits or fewer are read as seconds and multiplied by 1000; longer numbers are
			// already milliseconds.
			if (time.length() <= 10) {
				t *= 1000L;
			}
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(t));
			return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH))
					+ " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
		} catch (NumberFormatException e) {
			// 16 is the length of "yyyy-MM-dd HH:mm"; blank text fails to parse and comes back as
			// "".
			return time.length() > 16 ? time.substring(0, 16) : time;
		}
	}

	/** The date part of a server time ("yyyy-MM-dd"). */
	public static String formatDate(String time) {
		String s = formatTime(time);
		return s.length() > 10 ? s.substring(0, 10) : s;
	}

	/** The row shown for an empty page (a message line that cannot be chosen). */
	public static TextItem emptyItem(int width, byte maxChars) {
		TextAreaListItem item = new TextAreaListItem();
		item.width = width;
		FormItem block = new FormItem();
		block.font = Fonts.regular;
		// The block gets three times the given count: 6 becomes 18.
		block.maxChars = maxChars * 3;
		item.layoutText(block);
		block.addLabel("暂无数据", 0x808080);
		item.layoutText(block);
		item.state = 2;
		return item;
	}

	/**
	 * Adds the paging row (state 1) under the list: "上一页" when a page comes before the current
	 * one, "下一页" when one comes after it; both are the row's selectable lines.
	 */
	public static void addPagerRow(ListWidget list, int screenWidth, int pageCount, int currentPage) {
		if (pageCount <= 1) {
			return;
		}
		TextAreaListItem item = new TextAreaListItem();
		item.width = list.contentWidth > 0 ? list.contentWidth : list.width;
		FormItem block = new FormItem();
		block.font = Fonts.regular;
		// This is the gap between links, 30 pixels on a screen 240 wide.
		block.itemSpacing = screenWidth / 8;
		item.layoutText(block);
		if (currentPage > 1) {
			// Only links put in items can be selected, and the page counter below is not one of
			// them, so select(0) lands on 上一页 when it is present and otherwise on 下一页.
			block.items.addElement(block.addLink("上一页", 0x59A9DE));
		}
		if (currentPage < pageCount) {
			block.items.addElement(block.addLink("下一页", 0x59A9DE));
		}
		block.addLink(currentPage + "/" + pageCount, 0);
		block.select(0);
		item.layoutText(block);
		item.state = 1;
		list.addItem(item);
		item.layoutText(block);
	}

	/** Adds the text to the block wrapped to the width, in the colour. */
	public static void layoutEntry(FormItem block, String text, int width, int color) {
		if (block.wrap) {
			// Padding is taken off both sides: a width of 100 with paddingX 2 wraps at 96.
			String[] lines = wrapText(text, block.font, width - (block.paddingX << 1));
			for (int i = 0; i < lines.length; i++) {
				block.addLabel(lines[i], color);
			}
		} else {
			block.addLabel(text, color);
		}
	}

	/** Asks the phone to open the game's page (where it is downloaded) in the browser. */
	public static void downloadGame(MIDlet midlet, String gameId) {
		try {
			midlet.platformRequest("http://gamecenter.example/cmgcenter/game/" + gameId + ".html");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
