/*
 * Shows one message, taken from the static message field, as a wrapped read-only form, with two
 * action entries when mode is 0. Callers must set message and mode before constructing the screen,
 * because the constructor reads them directly. Choosing the first action sets SettingsPage.mode
 * and a pending value. Choosing the second installs a DeleteConfirmCommand in
 * GameState.components[1], and its confirmation calls confirmDelete. A delete that GameState
 * reports as done also drops the message from MessagesScreen and sets pendingValue 6, the same
 * value onBack uses.
 */
package unnamed;

public final class MessageDetailScreen extends BaseScreen
{

    private FormItem formBuilder;
    public static int mode = 0;
    public static MessageInfo message;

    public MessageDetailScreen()
    {
        title = "\u4fe1\u606f\u8be6\u60c5";
        screenType = 2;

        try
        {
            // Blocks the constructing thread for 600 ms before building the form. An interrupt is
            // only printed, and construction carries on.
            Thread.currentThread().sleep(600L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        String text = message.content;
        // The wrap width is ten elevenths of the content width with integer division; for example,
        // 220 pixels gives 200.
        int width = contentWidth * 10 / 11;

        FormItem form = new FormItem();
        String [] lines = Gfx.wrapText(text, Fonts.defaultFont, width);
        for(int x = 0; x < lines.length; x++)
        {
            form.addLabel(lines[x], 0);
        }

        formBuilder = form;
        formBuilder.font = Fonts.defaultFont;
        // Mode 0 shows the message's own sender; any other mode shows a fixed sender text instead.
        if (mode == 0)
        {
            formBuilder.addParagraph((new StringBuffer()).append("\u65F6\u95F4:").append(Gfx.formatTime(message.time)).toString());
            formBuilder.addParagraph((new StringBuffer()).append("\u53D1\u9001\u8005:").append(message.sender).toString());
        } else
        {
            formBuilder.addParagraph((new StringBuffer()).append("\u65F6\u95F4:").append(Gfx.formatTime(message.time)).toString());
            formBuilder.addParagraph("\u53D1\u9001\u8005:\u7CFB\u7EDF");
        }
        formBuilder.setBounds(contentX, contentY, contentWidth, contentHeight);
        if (mode == 0)
        {
            // Only mode 0 gets the two action entries. Each is also appended to items so the form
            // can select it, and the first one added becomes selectedIndex 0, which onCommand
            // treats as the first action.
            TextItem l = new TextItem(0x59a9de, "\u56DE\u590D", formBuilder.font);
            formBuilder.addLabel(l);
            l.x = (3 * contentWidth) / 8;
            formBuilder.items.addElement(formBuilder.children.lastElement());
            l = new TextItem(0x59a9de, "\u5220\u9664", formBuilder.font);
            formBuilder.addEntry(l);
            l.x += 10;
            formBuilder.items.addElement(formBuilder.children.lastElement());
        }
        addComponent(formBuilder);
        // In other modes the form stays unselectable, so update skips forwarding frames to it.
        formBuilder.selectable = mode == 0;
        formBuilder.selectedIndex = 0;
    }


    public final void update()
    {
        super.update();
        if (formBuilder.selectable)
        {
            formBuilder.selectable = true;
            formBuilder.update();
        }
    }

    public final void onCommand(Object o, int arg)
    {
        super.onCommand(o, arg);
        if (o == formBuilder)
        {
            if (formBuilder.selectedIndex == 0)
            {
                SettingsPage.mode = 16;
                GameState.instance.pendingValue = 17;
                return;
            } else
            {
                
                // Any index other than 0 is the second action, which asks for confirmation before
                // deleting.
                DeleteConfirmCommand c = new DeleteConfirmCommand(this);
                c.setMessage("\u786e\u8ba4\u5220\u9664?");
                GameState.components[1] = c;
                return;
            }
        } else
        {
            return;
        }
    }

    public final void onBack()
    {
        GameState.instance.pendingValue = 6;
    }

    static void confirmDelete()
    {
        // When deleteMessage returns false, nothing changes locally and the screen stays open.
        if (GameState.deleteMessage(message.id))
        {
            MessagesScreen.removeMessage(message);
            GameState.instance.pendingValue = 6;
        }
    }

}
