/*
 * Paints the settings menu and the option list. On key code 98 it stops the game state instead of
 * running the base update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.core.GameCanvas;

final class MenuScreen extends BaseScreen
{

    public final void paint(Graphics graphics)
    {
        drawSettingsMenu(graphics);
        drawOptionList(graphics);
    }

    public final void update()
    {
        if (GameCanvas.changedKeyCode == 98)
        {
            GameState.stop();
        } else
        {
            super.update();
        }
    }
}
