package unnamed;

/**
 * The sprite fields the player and the layout nodes share: the on-screen position and size in
 * pixels.
 */
public class Sprite
{
	/**
	 * Package-private, so only classes in this package set them.
	 */
	int screenX;
	int screenY;
	int width;
	int height;
}
