package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuScreen extends BaseScreen
{

    public final void paint(Graphics graphics)
    {
        drawSettingsMenu(graphics);
        drawOptionList(graphics);
    }

    /**
     * Screen code 98 exits the application instead of doing the normal update.
     */
    public final void update()
    {
        if (GameCanvas.instance.screenId == 98)
        {
            AppController.exit();
        } else
        {
            super.update();
        }
    }
}
