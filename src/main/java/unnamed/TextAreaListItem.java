/*
 * List row that wraps a FormItem. layoutText sizes the row to the form's height plus a margin
 * above and below and centres the form vertically. drawText re-centres the form at the row's
 * current y before painting, and pointer events pass to the form when one is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextAreaListItem extends TextItem
{

    public FormItem content;
    public int paddingX;
    public int paddingY;
    public int margin;

    public TextAreaListItem()
    {
        // paddingX is the form's left offset, and paddingY is taken off its width on the right.
        paddingX = 9;
        paddingY = 4;
        margin = 3;
    }

    public final void layoutText(FormItem content)
    {
        this.content = content;
        int contentHeight = 0;
        if (this.content != null) {
            contentHeight = this.content.height;
        }
        // For example, a form 30 high with a margin of 3 gives a row 36 high.
        height = contentHeight + margin + margin;
        int left = paddingX;
        content.setHeight(height);
        // the text block is centred vertically inside the item
        content.setBounds(left, y + ((height - content.textHeight) >> 1), width - left - paddingY, height);
    }

    public final void drawText(Graphics g)
    {
        super.drawText(g);
        // Recomputed at each paint so the form follows the row's current y. For example, height 36
        // and textHeight 20 place the form 8 below y.
        content.y = y + ((height - content.textHeight) >> 1);
        content.paint(g);
    }

    public final void pointerPressed()
    {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerPressed>>>>>>>>>>>");
        if (content != null)
        {
            content.pointerPressed();
        }
    }

    public final void pointerReleased()
    {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerReleased>>>>>>>>>>>");
        if (content != null)
        {
            content.pointerReleased();
        }
    }
}
