/**
 * A rectangle in pixels; SpriteLayer keeps its viewport in one.
 */
final class Rect {
    int x;
    int y;
    int width;
    int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
