/*
 * Loads each of the 23 missions through Device.play and checks its grid: the player's start cell
 * holds neither flag 1 nor flag 2, every mission but the last has an exit cell (flag 10), and only
 * missions 18 to 21 set hasGhosts. The ghost test freezes the frame loop by showing another
 * screen, then writes unit and ghost arrays directly and calls updateGhosts once, so a capture is
 * decided by position alone. Another test looks for the ghost image's colour on a painted frame,
 * and mission 21 is won once all ten units are home and the red gems are set to four.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Every level through the game's own loader, and the ghosts of missions 18 to 21. */
public class LevelsAndGhostsTest {

    @Test
    public void everyMissionLoadsIntoPlayWithItsExitAndAFreeStartCell() throws Exception {
        for (int mission = 1; mission <= 23; mission++) {
            GameCanvas game = Device.play(mission);
            CellGrid tiles = GameCanvas.tileMap;
            // Adding 8 picks the point half a 16-pixel cell in from the player's corner, so
            // indexOf names the cell the player stands in.
            int start = tiles.indexOf(Device.number("playerX") + 8, Device.number("playerY") + 8);
            assertFalse("mission " + mission + " start cell", tiles.getFlag(start) == 1 || tiles.getFlag(start) == 2);
            boolean exit = false;
            // 143 is the whole 13 x 11 grid.
            for (int i = 0; i < 143; i++) {
                exit |= tiles.getFlag(i) == 10;
            }
            assertEquals("mission " + mission + " has an exit", mission != 23, exit);
            assertEquals(mission >= 18 && mission <= 21, game.hasGhosts);
        }
    }

    @Test
    public void aGhostTakesTheUnitItMeetsNotTheOneSharingItsIndex() throws Exception {
        GameCanvas game = Device.play(19);
        Device.waitFor("two units", () -> Device.number("spawnedCount") >= 2, 5000);
        // 暂停后循环不再推进，由测试走一步
        Display.getDisplay(GameMID.instance).setCurrent(new Form("call"));
        Device.waitFor("the pause", () -> Device.paused(), 1000);
        // The extra 100 ms lets a frame already under way finish before the arrays are written.
        Thread.sleep(100);
        boolean[] alive = (boolean[]) Device.get(game, "enemyAlive");
        int[] x = (int[]) Device.get(game, "enemyX");
        int[] y = (int[]) Device.get(game, "enemyY");
        boolean[] ghostAlive = (boolean[]) Device.get(game, "ghostAlive");
        int[] ghostX = (int[]) Device.get(game, "ghostX");
        int[] ghostY = (int[]) Device.get(game, "ghostY");
        int[] ghostType = (int[]) Device.get(game, "ghostType");
        int[] ghostDir = (int[]) Device.get(game, "ghostDir");
        // Only ghost 0 is live, so no other ghost can take a unit.
        Arrays.fill(ghostAlive, false);
        alive[0] = true;
        // Unit 0 shares ghost 0's index but stands 89 pixels away; unit 1 is 1 pixel left of the
        // ghost on the same row.
        x[0] = 150;
        y[0] = 144;
        alive[1] = true;
        x[1] = 60;
        y[1] = 144;
        // ghost 0 walks left along the floor onto unit 1
        ghostAlive[0] = true;
        ghostType[0] = 2;
        ghostDir[0] = 4;
        ghostX[0] = 61;
        ghostY[0] = 144;
        // Zeroing targetsHit makes the expected count of 1 cover only this one step.
        Device.set(game, "targetsHit", 0);
        game.updateGhosts();
        assertFalse("the unit met is taken", alive[1]);
        assertTrue("the ghost's namesake walks on", alive[0]);
        assertEquals(1, Device.number("targetsHit"));
        // Losing a unit does not by itself fail the mission.
        assertNotEquals(4, game.gameStatus);
    }

    @Test
    public void aGhostShowsOnTheRightOfTheField() throws Exception {
        Device.play(18);
        // 第18关的鬼从 x 176 出发
        Device.waitFor("a ghost", () -> Device.number("spawnedCount") >= 1, 3000);
        int[] ghost = new int[1];
        // The ghost image's top-left pixel gives the colour to look for. The search starts at x
        // 184, which is the field's 8-pixel margin plus the ghost's start, and runs between y 56
        // and 264.
        Image.createImage("/ghost.png").getRGB(ghost, 0, 1, 0, 0, 1, 1);
        assertTrue(Device.pixels(ghost[0] & 0xffffff, 8 + 176, 56, 264) > 0);
    }

    @Test
    public void missionTwentyOneIsWonWithAllItsUnitsAndFourRedGems() throws Exception {
        GameCanvas game = Device.play(21);
        Device.waitFor("every unit rescued", () -> Device.number("rescuedCount") == 10, 20000);
        // The red gems are set only after all ten units are home, so victory must follow within a
        // second.
        Device.set(game, "redGems", 4);
        Device.waitFor("victory", () -> game.gameStatus == 3, 1000);
    }
}
