package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text entry through an LCDUI TextBox. show(mode) replaces the game canvas with the box; OK gives
 * the canvas (whatever was shown before) back and calls owner.onCommand(this, mode); Back only gives the canvas back.
 * Modes: 1 nickname, 3 phone number, 6 nickname to search, 11/13/14 settings and replies.
 */
public final class InputBox implements CommandListener {

	public ActionListener owner;

	private TextBox box;
	private Displayable previous;
	private byte mode;
	private final Command ok = new Command("确定", Command.OK, 1);
	private final Command back = new Command("返回", Command.BACK, 1);

	public void show(byte mode) {
		this.mode = mode;
		String title;
		int max = 140;
		int constraints = TextField.ANY;
		switch (mode) {
		case 1:
			title = "修改昵称";
			max = 16;
			break;
		case 3:
			title = "手机号码";
			max = 11;
			constraints = TextField.PHONENUMBER;
			break;
		case 6:
			title = "昵称";
			max = 16;
			break;
		default:
			title = "请输入";
			break;
		}
		box = new TextBox(title, "", max, constraints);
		box.addCommand(ok);
		box.addCommand(back);
		box.setCommandListener(this);
		// Whatever is shown now is kept so that both OK and Back can put it back. A second show
		// before the box closes overwrites it.
		previous = Display.getDisplay(GameState.midlet).getCurrent();
		Display.getDisplay(GameState.midlet).setCurrent(box);
	}

	public TextBox textField() {
		return box;
	}

	public void commandAction(Command c, Displayable d) {
		// The display is restored before the owner is called, so the owner can show another box or
		// screen over it.
		Display.getDisplay(GameState.midlet).setCurrent(previous);
		if (c == ok && owner != null) {
			owner.onCommand(this, mode);
		}
	}
}
