/**
 * One rectangular region of a level, as SpriteLayer reads it: position and size in pixels and
 * the type that picks its tile.
 */
final class SpriteEntry {
    int x;
    int y;
    int width;
    int height;
    int type;
}
