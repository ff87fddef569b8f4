/*
 * Form for adding a friend: a borderless panel covering the content area holds a phone-number
 * input, a nickname input and a search button. update and show call the base class first and then
 * the panel. onCommand acts on the panel's selected row, and onBack queues value 5 on
 * GameState.instance.
 */
package unnamed;

// 增加好友界面
public final class AddFriendForm extends BaseScreen {
	
	public TextButton phoneInput; // 手机号码
	public TextButton nameInput; // 昵称
	
	// 表单
	private Component panel; // 相当于一个面板
	
	private Button searchButton; // 下面的按钮


	public AddFriendForm() {
		super();
		this.screenType = 2;
		this.title = "添加好友";
		this.panel = new Component();
		this.panel.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
		this.panel.showBorder = false;
		this.panel.rowSpacing = 6;
		this.panel.padding = 8;
		this.font = Fonts.font; 
		// Inputs take four fifths of the panel; a panel width of 200 gives 800 / 5 = 160.
		int inputWidth = (this.panel.width << 2) / 5;
		this.phoneInput = new TextButton("手机号码:", this.font, inputWidth);
		// The minimum width is that of an 11-digit sample number.
		this.phoneInput.setMinWidth(this.font.stringWidth("12332123432"));
		this.nameInput = new TextButton("昵称:", this.font, inputWidth);
		// 昵称的标签宽度与手机号码的对齐
		int labelWidth = this.phoneInput.labelWidth;
		if (this.nameInput.label != null) {
			// The field gets what remains after the shared label width and a 5-pixel gap; a width
			// of 160 with a 60-pixel label leaves 95.
			this.nameInput.fieldWidth = this.nameInput.width - 5 - labelWidth;
			this.nameInput.labelWidth = labelWidth;
		} else {
			this.nameInput.fieldWidth = this.nameInput.width - labelWidth - 5;
			this.nameInput.labelWidth = labelWidth;
		}
		// The minimum width is that of eight sample wide characters.
		this.nameInput.setMinWidth(this.font.stringWidth("啊啊啊啊啊啊啊啊"));
		this.searchButton = new Button("搜索", this.font);
		this.panel.add(this.phoneInput);
		this.panel.add(this.nameInput);
		this.panel.add(this.searchButton);
		this.panel.setDefaultButton(this.searchButton);
		this.panel.active = true;
		// Focus starts on row 0, the phone input.
		this.panel.select(0);
		this.addComponent(this.panel);
	}

	public final void update() {
		super.update();
		this.panel.update();
	}


	public final void show() {
		super.show();
		this.panel.show();
	}

	public final void onCommand(final Object a_obj, final int code) {
		super.onCommand(a_obj, code);
		if (a_obj == this.panel) {
			// Rows 0 and 1 open the shared input box with mode codes 3 and 6; row 2 starts the
			// search.
			switch(this.panel.selectedIndex) {
			case 0:
				GameState.getInputBox().show((byte)3);
				break;
				
			case 1:
				GameState.getInputBox().show((byte)6);
				break;
			
			case 2: // 搜索
				GameState.showLoading();
				(new SubmitThread(this)).start();
				return;
			}
		}

	}


	public final void onBack() {
		// Value 5 goes into the pendingValue slot, which a DelayedAction hands over on its next
		// tick.
		GameState.instance.pendingValue = 5;
	}

}
