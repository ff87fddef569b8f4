package unnamed;

/**
 * Made once by GameCanvas; nothing in the game reads it yet.
 */
final class ResourceCache {
}
