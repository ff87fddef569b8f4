/*
 * Builds one of two pages, chosen by the static settingType before construction. In the reply page
 * (6), choosing the text field, or sending while it is still empty, opens the InputBox in mode 11.
 * Otherwise the text goes to the sender of MessageDetailScreen.message, and the page asks
 * GameState for the code in mode. The settings page (any other type) lists each setting as a check
 * image followed by its name. Choosing one flips its value between "1" and "0" at the server, and
 * changes the local value and image only if that call reports success.
 */
package unnamed;

import java.util.Vector;

/**
 * Two pages by settingType: 5 the user's settings (code 9), each an on/off box that FIRE turns
 * over at the server; 6 the reply to the open message (code 17): the text typed into valueField
 * (InputBox mode 11) is sent to its sender, then the page goes back to the code in mode.
 */
public final class SettingsPage extends BaseScreen {
    /**
     * Read only in the constructor, update and onBack, so it must be set before the page is built
     * and must not change while the page is shown.
     */
    public static int settingType;
    public static int settingId;
    /** The code the reply page returns to. */
    public static int mode;

    /**
     * Holds the reply text, which stays null until something writes the input into text.
     */
    public TextButton valueField;
    private Component panel;
    private Vector settings;
    private ListWidget listView;

    public SettingsPage() {
        // Only one widget is created: on the reply page listView and settings stay null, and on
        // the settings page panel and valueField do.
        if (settingType == 6) {
            screenType = 2;
            title = "回复消息";
            panel = new Component();
            panel.padding = 8;
            panel.rowSpacing = 6;
            panel.setBounds(contentX, contentY, contentWidth, contentHeight);
            valueField = new TextButton("内容:", Fonts.font, panel.contentWidth);
            Button send = new Button("发送", Fonts.font);
            panel.add(valueField);
            panel.add(send);
            // The send button is index 1 in the panel, after the field at index 0, and onCommand
            // depends on that order.
            panel.setDefaultButton(send);
            panel.active = true;
            panel.select(0);
            addComponent(panel);
        } else {
            screenType = 3;
            title = "设置";
            settings = GameState.getSettingList();
            buildListView();
            addComponent(listView);
            listView.selectable = true;
            listView.active = true;
            listView.select(0);
        }
    }

    private void buildListView() {
        listView = new ListWidget();
        listView.setWidth(contentWidth);
        listView.setBounds(contentX, contentY, contentWidth, contentHeight);
        for (int i = 0; i < settings.size(); i++) {
            ConfigDetail setting = (ConfigDetail) settings.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.width = listView.width;
            FormItem s = new FormItem();
            s.font = Fonts.defaultFont;
            s.wrap = false;
            s.itemSpacing = 6;
            item.layoutText(s);
            // The check image is the row's first element; onCommand later reads the first child of
            // the row content as this ImageLabel, so it must stay first.
            s.items.addElement(s.addLabel(new ImageLabel("1".equals(setting.configValue) ? GameState.checkOn : GameState.checkOff)));
            s.addLink(setting.configName, 0);
            s.select(0);
            item.layoutText(s);
            listView.addItem(item);
            item.layoutText(s);
        }
        // An empty settings list still gets one placeholder row.
        if (settings.size() == 0) {
            listView.addItem(Gfx.emptyItem(listView.width, (byte) (screenWidth / 40)));
        }
    }

    public final void update() {
        super.update();
        // Only the widget this page type built is updated, because the other one is null.
        if (settingType == 6) {
            panel.update();
        } else {
            listView.update();
        }
    }

    public final void onCommand(Object o, int arg) {
        if (o == panel) {
            // If the send button is chosen while text is still null, the input box opens instead
            // of sending an empty reply.
            if (panel.selectedIndex == 0 || valueField.text == null) {
                GameState.getInputBox().show((byte) 11);
            } else {
                GameState.sendMessage(MessageDetailScreen.message.fromId, valueField.text);
                GameState.instance.pendingValue = mode;
            }
        } else if (o == listView && listView.currentItem() != null && listView.currentItem().state == 0) {
            // The selected row index is used directly as the settings index, since the rows were
            // added in settings order.
            ConfigDetail setting = (ConfigDetail) settings.elementAt(listView.selectedIndex);
            // Any value other than "1", including null, turns into "1".
            String value = "1".equals(setting.configValue) ? "0" : "1";
            // If the server update fails, the stored value and the image stay as they were.
            if (GameState.updateUserSetting(setting.configId, value)) {
                setting.configValue = value;
                ((ImageLabel) ((TextAreaListItem) listView.currentItem()).content.children.elementAt(0)).image = "1".equals(value) ? GameState.checkOn : GameState.checkOff;
            }
        }
    }

    public final void onBack() {
        // The reply page returns to the code in mode, and the settings page asks for code 0.
        GameState.instance.pendingValue = settingType == 6 ? mode : 0;
    }
}
