/*
 * Checks the start and the title menu through Device: the order of the start screens, the title
 * art and music, the menu's wrap-around, opening entries by key and by tap, and the dialogs. The
 * menu has eight entries. In these tests entry 2 is the ranking (screen 6), 3 is more games (100),
 * 4 is music settings (102), 5 is help (7) and 7 is exit (101), and soft key -7 leads back to the
 * title from them. The ranking test seeds store "cs" and empties the in-memory lists, so its
 * result shows saveRank merging the new score with the stored ones.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.sound.midi.MidiSystem;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start, the title menu and the screens it opens that do not play a mission. */
public class StartAndMenusTest {

    @Test
    public void startShowsSplashThenLoadingThenTitleWithMusicOn() throws Exception {
        GameCanvas game = Device.start();
        // While waiting for the title, Device records each screen as it changes.
        assertEquals(Arrays.asList(-1, 0, 4), Device.screensAtStart);
        assertNotNull("title art loaded", Device.get(game, "titleImage"));
        // MusicPlayer.enabled follows Config.soundOn, which is true.
        assertTrue("music follows the setting", MusicPlayer.enabled);
        // /sound0, which playTrack loops, is a MIDI sequence
        assertTrue(MidiSystem.getSequence(GameMID.class.getResourceAsStream("/sound0")).getTickLength() > 0);
    }

    @Test
    public void titleMenuWrapsAndOpensEntriesByKeyAndTap() throws Exception {
        GameCanvas game = Device.start();
        Device.select(0);
        Device.press(Canvas.UP, 1);
        // Up from the first entry wraps to entry 7 and down wraps back to 0, so the menu has eight
        // entries.
        assertEquals(7, Device.number("menuSelection"));
        Device.press(Canvas.DOWN, 1);
        assertEquals(0, Device.number("menuSelection"));
        Device.open(5, "help", 7);
        Device.backToTitle();
        // A tap at y 236 opens help, and a tap near the bottom-right corner at (200, 300) goes
        // back like the soft key.
        game.pointerPressed(60, 236);
        Device.waitFor("help by tap", () -> game.screenState == 7, 1000);
        game.pointerPressed(200, 300);
        Device.waitFor("the title by tap", () -> game.screenState == 4, 1000);
    }

    @Test
    public void aboutOpensByTapOnItsRow() throws Exception {
        GameCanvas game = Device.start();
        // The about row lies 21 pixels below the help row.
        game.pointerPressed(60, 257);
        Device.waitFor("about", () -> game.screenState == 8, 1000);
        Device.backToTitle();
    }

    @Test
    public void rankingShowsTheStoreHighestFirstAndANewNameTakesTheLowestSlot() throws Exception {
        GameCanvas game = Device.start();
        // 仓库里已有成绩，本次运行还没打开过排行榜
        String[] names = {"LOW", "TOP", "--", "--", "--", "--", "--", "--"};
        int[] scores = {2, 9, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 8; i++) {
            out.writeUTF(names[i]);
            out.writeInt(scores[i]);
        }
        Device.store("cs", bytes.toByteArray());
        // Emptying the in-memory lists shows whether saveRank reads the store.
        Device.set(game, "rankNames", new String[] {"--", "--", "--", "--", "--", "--", "--", "--"});
        Device.set(game, "rankScores", new int[8]);
        game.saveRank("NEW", 5);
        Device.open(2, "the ranking", 6);
        // NEW with 5 lands between TOP with 9 and LOW with 2, and the last placeholder drops out.
        assertArrayEquals(new String[] {"TOP", "NEW", "LOW", "--", "--", "--", "--", "--"},
                (String[]) Device.get(game, "rankNames"));
        assertArrayEquals(new int[] {9, 5, 2, 0, 0, 0, 0, 0}, (int[]) Device.get(game, "rankScores"));
        Device.backToTitle();
    }

    @Test
    public void musicSettingsTurnMusicOffAndOn() throws Exception {
        Device.start();
        Device.open(4, "music settings", 102);
        // Right turns the music off and left turns it back on.
        Device.press(Canvas.RIGHT, 1);
        Device.waitFor("music off", () -> !MusicPlayer.enabled, 1000);
        Device.press(Canvas.LEFT, 1);
        Device.waitFor("music on", () -> MusicPlayer.enabled, 1000);
        Device.backToTitle();
    }

    @Test
    public void moreGamesGoesBackOrOpensThePortalAndCloses() throws Exception {
        Device.start();
        Device.open(3, "the portal question", 100);
        // Soft key -7 declines the portal and returns to the title; soft key -6 accepts it, and
        // the game closes.
        Device.backToTitle();
        Device.open(3, "the portal question", 100);
        Device.press(Device.SOFT_LEFT);
        Device.waitForClose();
    }

    @Test
    public void exitAsksFirstThenShowsMoreGamesAndCloses() throws Exception {
        GameCanvas game = Device.start();
        Device.open(7, "the exit question", 101);
        Device.backToTitle();
        Device.open(7, "the exit question", 101);
        Device.press(Device.SOFT_LEFT);
        // Accepting the exit question shows the more-games dialog (dialogMode 1). From there soft
        // key -7 closes the game rather than returning to the title.
        Device.waitFor("the more-games dialog", () -> game.screenState == 100 && GameCanvas.dialogMode == 1, 1000);
        Device.press(Device.SOFT_RIGHT);
        Device.waitForClose();
    }
}
