/*
 * Loads a list of rectangular areas from a stream and draws each one by tiling an image across it.
 * load reads a count and then a record per area, while spritesData holds four shorts per type:
 * source x, source y, tile width and tile height. draw skips areas outside the screen-sized
 * viewport and a set of excluded types. It then repeats the image from Level.images chosen by the
 * source position, stepping by the tile size rounded up to the scale. load must run before draw,
 * which reads both sprites and spritesData.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SpriteLayer {
    /**
     * Kept by reference from load and read at type * 4 onward.
     */
    private short[] spritesData;
    private int spritesSize;
    private int scale;
    SpriteEntry[] sprites;
    private Rect viewport;

    public SpriteLayer() {
        this.viewport = new Rect(0, 0,
                GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public final void load(short[] data, int scaleFactor, DataInputStream in) throws IOException {
        this.scale = scaleFactor;
        this.spritesData = data;
        // The count is a signed short, so a negative value makes the array allocation below throw.
        this.spritesSize = in.readShort();
        this.sprites = new SpriteEntry[this.spritesSize];
        for (int i = 0; i < this.spritesSize; ++i) {
            this.sprites[i] = new SpriteEntry();
            // readByte is signed, so each value lies between -128 and 127 before scaling. With
            // scale 8, a stored 3 becomes 24 pixels.
            this.sprites[i].x = in.readByte() * scaleFactor;
            this.sprites[i].y = in.readByte() * scaleFactor;
            this.sprites[i].width = in.readByte() * scaleFactor;
            this.sprites[i].height = in.readByte() * scaleFactor;
            this.sprites[i].type = in.readByte();
            // The trailing short of each record is discarded so that the next record starts at the
            // right position.
            in.readShort();
        }
    }

    public final void draw(Graphics graphics) {
        // The viewport is reset to the origin on every draw, so area coordinates serve directly as
        // screen coordinates.
        this.viewport.x = 0;
        this.viewport.y = 0;
        for (int i = 0; i < this.spritesSize; ++i) {
            // 区域是否与视口相交
            boolean overlaps =
                    viewport.x <= this.sprites[i].x + this.sprites[i].width
                            && viewport.y <= this.sprites[i].y + this.sprites[i].height
                            && this.sprites[i].x <= viewport.x + viewport.width
                            && this.sprites[i].y <= viewport.y + viewport.height;
            // Negative types and types 3, 4, 21, 27 and 28 are never drawn. Rejecting negatives
            // here also keeps the table lookups below off negative indexes.
            if (!overlaps || this.sprites[i].type < 0 || this.sprites[i].type == 4 || this.sprites[i].type == 27 || this.sprites[i].type == 3 || this.sprites[i].type == 21 || this.sprites[i].type == 28) {
                continue;
            }
            int spriteWidth = this.spritesData[this.sprites[i].type * 4 + 2];
            int spriteHeight = this.spritesData[this.sprites[i].type * 4 + 3];
            // 向上取整为 scale 的倍数
            int w = (spriteWidth - 1) / this.scale + 1;
            // For example, a 10-pixel tile with scale 8 gives (10 - 1) / 8 + 1 = 2, so the step is
            // 16, while a 16-pixel tile stays 16.
            w *= this.scale; // items scale width
            int h = (spriteHeight - 1) / this.scale + 1;
            h *= this.scale;
            // item 区域 图片 clipping
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Tiles start at the area's top-left corner and repeat while they begin inside it, so
            // the last tile in each direction may extend past the area's edge.
            for (int j = this.sprites[i].x; j < this.sprites[i].x + this.sprites[i].width; j += w) {
                for (int k = this.sprites[i].y; k < this.sprites[i].y + this.sprites[i].height; k += h) {
                    // 第二重判断
                    boolean visible =
                            viewport.x <= j + w
                                    && viewport.y <= k + h
                                    && j <= viewport.x + viewport.width
                                    && k < viewport.y + viewport.height;
                    if (visible) {
                        Image[] images = Level.images;
                        int srcX = this.spritesData[this.sprites[i].type * 4];
                        int srcY = this.spritesData[this.sprites[i].type * 4 + 1];
                        // 按图块在原图中的位置选择图片
                        int itemID = 0;
                        // The tile's source row (0, 16 or 32) and source x select the index into
                        // Level.images. Any other pair keeps index 0, the same image as source
                        // (64, 32).
                        if (srcY == 0) {
                            if (srcX == 80) {
                                itemID = 2;
                            } else if (srcX == 88) {
                                itemID = 4;
                            } else if (srcX == 104) {
                                itemID = 7;
                            } else if (srcX == 120) {
                                itemID = 10;
                            } else if (srcX == 136) {
                                itemID = 13;
                            } else if (srcX == 152) {
                                itemID = 16;
                            } else if (srcX == 168) {
                                itemID = 19;
                            } else if (srcX == 0) {
                                itemID = 22;
                            } else if (srcX == 16) {
                                itemID = 23;
                            } else if (srcX == 48) {
                                itemID = 24;
                            } else if (srcX == 184) {
                                itemID = 25;
                            } else if (srcX == 64) {
                                itemID = 26;
                            } else if (srcX == 200) {
                                itemID = 29;
                            } else if (srcX == 232) {
                                itemID = 35;
                            } else if (srcX == 248) {
                                itemID = 38;
                            } else if (srcX == 216) {
                                itemID = 32;
                            }
                        }  else if (srcY == 16) {
                            if (srcX == 88) {
                                itemID = 5;
                            } else if (srcX == 104) {
                                itemID = 8;
                            } else if (srcX == 120) {
                                itemID = 11;
                            } else if (srcX == 136) {
                                itemID = 14;
                            } else if (srcX == 152) {
                                itemID = 17;
                            } else if (srcX == 168) {
                                itemID = 20;
                            } else if (srcX == 184) {
                                itemID = 27;
                            } else if (srcX == 200) {
                                itemID = 30;
                            } else if (srcX == 216) {
                                itemID = 33;
                            } else if (srcX == 232) {
                                itemID = 36;
                            }
                        } else if (srcY == 32) {
                            if (srcX == 64) {
                                itemID = 0;
                            } else if (srcX == 16) {
                                itemID = 1;
                            } else if (srcX == 80) {
                                itemID = 3;
                            } else if (srcX == 96) {
                                itemID = 6;
                            } else if (srcX == 112) {
                                itemID = 9;
                            } else if (srcX == 128) {
                                itemID = 12;
                            } else if (srcX == 160) {
                                itemID = 18;
                            } else if (srcX == 208) {
                                itemID = 31;
                            } else if (srcX == 224) {
                                itemID = 34;
                            } else if (srcX == 240) {
                                itemID = 37;
                            }
                        }
                        // Anchor 0 is treated as top-left by MIDP. The viewport offset subtracted
                        // here is zero.
                        graphics.drawImage(images[itemID], j - this.viewport.x, k - this.viewport.y, 0);
                    }
                }
            }
        }
    }
}
