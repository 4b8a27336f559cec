import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One mission's map, read from its .ott file on the class path root: the wall regions that
 * SpriteLayer draws, then the tile flags (GameCanvas.tileMap) and the wall flags
 * (GameCanvas.wallMap) of the 13 x 11 grid, one byte per cell, row-major.
 */
final class Level {
    // SpriteLayer 取图块用
    static Image[] images;
    private SpriteLayer layer;

    public Level(String fileName, Image[] tileImages) throws IOException {
        images = tileImages;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(fileName));
        try {
            int scale = in.readByte();
            // 每种图块四个 short：源 x、源 y、宽、高
            short[] spritesData = new short[in.readShort() * 4];
            for (int i = 0; i < spritesData.length; i++) {
                spritesData[i] = in.readShort();
            }
            layer = new SpriteLayer();
            layer.load(spritesData, scale, in);

            GameCanvas.tileMap = new CellGrid(8, 8, 16, 16, 13, 11);
            int[] flags = GameCanvas.tileMap.getFlags();
            int[] walls = new int[flags.length];
            for (int i = 0; i < flags.length; i++) {
                flags[i] = in.readByte();
            }
            for (int i = 0; i < walls.length; i++) {
                walls[i] = in.readByte();
            }
            GameCanvas.wallMap = new CellGrid(GameCanvas.tileMap.getXs(),
                    GameCanvas.tileMap.getYs(), walls, 8, 8, 16, 16, 13, 11);
        } finally {
            in.close();
        }
    }

    public final void draw(Graphics g) {
        layer.draw(g);
    }
}
