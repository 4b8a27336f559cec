/*
 * Plays missions through Device as a user would and checks the results in the game's fields, its
 * painted pixels and its record stores. Store "cs1" holds the saved mission as one int, and "cs"
 * holds the ranking as eight name and score pairs; Device.play writes cs1 and continues from the
 * title. Play is paused in two ways, by the pause menu on soft key -6 and by showing another
 * screen. After either pause, the tests check that the countdown goes on from where it stopped, to
 * within a second.
 */
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Missions played from the title: loading, moving, bricks, units, goals, the pause menu. */
public class PlayTest {

    @Test
    public void newGameLoadsMissionOneBriefsAndStartsOnAKey() throws Exception {
        GameCanvas game = Device.start();
        Device.open(0);
        // Status 0 is the loader; the briefing (status 1) may take up to 10 s to appear.
        Device.waitFor("the loader", () -> game.screenState == 5 && game.gameStatus == 0, 1000);
        Device.waitFor("the briefing", () -> game.gameStatus == 1, 10000);
        assertEquals(1, game.mission);
        assertEquals(10, Device.number("enemyCount"));
        // Any key, not only FIRE, ends the briefing.
        Device.press(Canvas.LEFT, 1);
        Device.waitFor("play", () -> game.gameStatus == 2, 1000);
    }

    @Test
    public void playerWalksOffTheLedgeFallsAndJumps() throws Exception {
        // 第6关的人质五秒多后才获救，落地之前任务不会结束
        Device.play(6);
        int startX = Device.number("playerX");
        // playerState 4 marks the fall. The key is let go as soon as the fall begins, and the
        // player lands at y 168, back in state 1.
        Device.hold(Canvas.LEFT, "a walk off the platform", () -> Device.number("playerState") == 4);
        Device.waitFor("the floor", () -> Device.number("playerY") == 168
                && Device.number("playerState") == 1, 3000);
        assertTrue(Device.number("playerX") < startX);
        Device.press(Canvas.UP, 1);
        // This is checked about 210 ms after the press, while the jump is still rising.
        assertTrue("rising", Device.number("playerY") < 168);
        Device.waitFor("the landing", () -> Device.number("playerY") == 168, 2000);
    }

    @Test
    public void aimingPlacesAndTakesBricksWithinAmmo() throws Exception {
        GameCanvas game = Device.play(10);
        assertEquals(0, Device.number("ammo"));
        // 右边两格是预置的砖块，拿走它得到一块
        Device.aimAndFire(Canvas.RIGHT, 2);
        // The player stands in cell 136 (row 10, column 6 of the 13-wide grid). Two cells right is
        // 138, one left is 135 and one up is 123.
        Device.waitFor("the brick taken", () -> GameCanvas.tileMap.getFlag(138) == 0, 1000);
        assertEquals(1, Device.number("ammo"));
        Device.waitFor("the effect over", () -> Device.number("playerState") == 1, 2000);
        // 左边一格放下，弹药用尽后不能再放
        Device.aimAndFire(Canvas.LEFT, 1);
        // Flag 2 marks a placed brick, and placing it takes ammo back to 0.
        Device.waitFor("the brick placed", () -> GameCanvas.tileMap.getFlag(135) == 2, 1000);
        assertEquals(0, Device.number("ammo"));
        Device.waitFor("the effect over", () -> Device.number("playerState") == 1, 2000);
        // With no ammo, the shot upward leaves cell 123 empty.
        Device.aimAndFire(Canvas.UP, 1);
        Thread.sleep(200);
        assertEquals(0, GameCanvas.tileMap.getFlag(123));
        Device.press(Device.SOFT_RIGHT);
        // Soft key -7 cancels aiming and returns the player to state 1 at once.
        assertEquals("aiming cancelled", 1, Device.number("playerState"));
        // 没有砖块挡路，人质走进危险处全部死去
        Device.waitFor("the failure", () -> game.gameStatus == 4, 20000);
        assertTrue(Device.number("rescuedCount") < 4);
    }

    @Test
    public void unitsReachingTheExitWinAndTheNextMissionLoads() throws Exception {
        GameCanvas game = Device.play(1);
        Device.waitFor("victory", () -> game.gameStatus == 3, 20000);
        assertTrue(Device.number("rescuedCount") >= 3);
        // Rows 0 to 55 lie above the play area, so any white there is the message line.
        assertTrue("the victory line shows", Device.whiteAbovePlay() > 0);
        // FIRE after a victory loads mission 2 through the loader and its briefing.
        Device.press(Canvas.FIRE, 1);
        Device.waitFor("mission 2's briefing", () -> game.gameStatus == 1, 10000);
        assertEquals(2, game.mission);
        assertFalse(game.hasGhosts);
    }

    @Test
    public void gemsAloneWinTheLastMissionThenTheEndingAsksForAName() throws Exception {
        GameCanvas game = Device.play(23);
        // Walking to x 24 or less collects three red and two blue gems. Walking right then picks
        // up four green gems and wins a mission that has no exit.
        Device.hold(Canvas.LEFT, "the left end", () -> Device.number("playerX") <= 24);
        assertEquals(3, Device.number("redGems"));
        assertEquals(2, Device.number("blueGems"));
        Device.hold(Canvas.RIGHT, "victory", () -> game.gameStatus == 3);
        assertEquals(4, Device.number("greenGems"));
        Device.press(Canvas.FIRE, 1);
        Device.waitFor("the ending", () -> game.gameStatus == 5, 1000);
        Device.press(Canvas.FIRE, 1);
        Device.waitFor("the name form", () -> Display.getDisplay(GameMID.instance).getCurrent() instanceof NameEntryForm, 1000);
    }

    @Test
    public void timeOutFailsAndTheNameFormSavesTheRank() throws Exception {
        GameCanvas game = Device.play(2);
        // A zero time limit makes the next timeout check fail the mission.
        Device.set(game, "timeLimit", 0);
        Device.waitFor("the failure", () -> game.gameStatus == 4, 1000);
        assertTrue("the failure line shows", Device.whiteAbovePlay() > 0);
        Device.press(Canvas.FIRE, 1);
        Device.waitFor("the name form", () -> Display.getDisplay(GameMID.instance).getCurrent() instanceof NameEntryForm, 1000);
        NameEntryForm form = (NameEntryForm) Display.getDisplay(GameMID.instance).getCurrent();
        TextField name = (TextField) Device.get(form, "nameField");
        // Commands are invoked directly on the form; Clear empties the name field.
        form.commandAction((Command) Device.get(form, "clearCommand"), form);
        assertEquals("", name.getString());
        name.setString("ANN");
        form.commandAction((Command) Device.get(form, "okCommand"), form);
        // OK returns to the title with the mission reset to 1 and the canvas shown again.
        assertEquals(4, game.screenState);
        assertEquals(1, game.mission);
        Device.waitFor("the game shown", () -> Display.getDisplay(GameMID.instance).getCurrent() == game, 1000);
        RecordStore rs = RecordStore.openRecordStore("cs", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId())));
        rs.closeRecordStore();
        // The ranking record holds eight UTF name and int score pairs. The new entry is expected
        // in the eighth pair, with score 2, the mission that was failed.
        for (int i = 0; i < 7; i++) {
            in.readUTF();
            in.readInt();
        }
        assertEquals("ANN", in.readUTF());
        assertEquals(2, in.readInt());
    }

    @Test
    public void pauseMenuResumesSavesShowsRankingAndWinsOnStar() throws Exception {
        GameCanvas game = Device.play(2);
        Device.press(Device.SOFT_LEFT);
        Device.waitFor("the pause menu", () -> game.showPopup, 1000);
        // The countdown is read with the menu open; the 1.1 s spent in the menu must not use up
        // time after Resume.
        int left = Device.remaining();
        Device.select(0);
        Thread.sleep(1100);
        Device.press(Canvas.FIRE, 1);
        Device.waitFor("play again", () -> !game.showPopup, 1000);
        Thread.sleep(100);
        assertTrue("countdown went on from " + left, Math.abs(Device.remaining() - left) <= 1);

        // Deleting the store first proves that Save writes it anew.
        RecordStore.deleteRecordStore("cs1");
        Device.press(Device.SOFT_LEFT);
        Device.select(1);
        Device.press(Canvas.FIRE, 1);
        Device.waitFor("play again", () -> !game.showPopup, 1000);
        RecordStore rs = RecordStore.openRecordStore("cs1", false);
        byte[] saved = rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
        rs.closeRecordStore();
        assertEquals(2, new DataInputStream(new ByteArrayInputStream(saved)).readInt());

        Device.press(Device.SOFT_LEFT);
        Device.select(2);
        Device.press(Canvas.FIRE, 1);
        Device.waitFor("the ranking", () -> game.screenState == 6, 1000);
        Device.press(Device.SOFT_RIGHT);
        // Soft key -7 from a ranking opened in play goes back to the open pause menu, not the
        // title.
        Device.waitFor("the pause menu", () -> game.screenState == 5 && game.showPopup, 1000);
        // The star key wins the mission at once.
        Device.press(Device.STAR);
        Device.waitFor("victory", () -> game.gameStatus == 3, 1000);
    }

    @Test
    public void pauseMenuLeadsBackToTheTitleAndANewGameStartsClean() throws Exception {
        GameCanvas game = Device.play(18);
        assertTrue(game.hasGhosts);
        Device.press(Device.SOFT_LEFT);
        Device.select(5);
        Device.press(Canvas.FIRE, 1);
        Device.waitFor("the title", () -> game.screenState == 4, 1000);
        Device.open(0);
        Device.waitFor("the briefing", () -> game.gameStatus == 1, 10000);
        // A new game must drop the old pause menu and the ghosts, and start at mission 1.
        assertFalse(game.showPopup);
        assertFalse(game.hasGhosts);
        assertEquals(1, game.mission);
    }

    @Test
    public void continueLoadsTheSavedMissionOrSaysThereIsNone() throws Exception {
        GameCanvas game = Device.start();
        // With no save, Continue leaves the title showing.
        RecordStore.deleteRecordStore("cs1");
        Device.open(1);
        Thread.sleep(300);
        assertEquals("no record: the title stays", 4, game.screenState);
        assertEquals("the no-record box is still up", 0, Device.number("noRecordShown"));
        // play writes the save again, so Continue then loads mission 5.
        Device.play(5);
        assertEquals(5, game.mission);
    }

    @Test
    public void hidingPausesOverAnyScreenAndTheSoftKeyResumesTheCountdown() throws Exception {
        GameCanvas game = Device.play(3);
        // Showing another screen hides the canvas, and hideNotify sets paused.
        Display.getDisplay(GameMID.instance).setCurrent(new Form("call"));
        Device.waitFor("the pause", () -> Device.paused(), 1000);
        int left = Device.remaining();
        Display.getDisplay(GameMID.instance).setCurrent(game);
        Device.press(Canvas.FIRE, 1);
        Thread.sleep(1200);
        // State 1 shows that FIRE did not start aiming during the pause.
        assertEquals("keys wait while paused", 1, Device.number("playerState"));
        // 本地时间在倒计时中走过整点
        Device.zone.setRawOffset((int) (3600000 - 400 - System.currentTimeMillis() % 3600000));
        Device.press(Device.SOFT_RIGHT);
        assertFalse(Device.paused());
        Thread.sleep(600);
        // The remaining time must match the value read at the pause, even though the local hour
        // rolled over.
        assertTrue("countdown went on from " + left, Math.abs(Device.remaining() - left) <= 1);
        assertEquals(2, game.gameStatus);
    }
}
