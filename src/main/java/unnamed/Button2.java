package unnamed;

/**
 * The sprite fields the player and the layout nodes share: the on-screen position and size in
 * pixels.
 */
public class Button2
{
	int screenX;
	int screenY;
	int width;
	int height;
}
