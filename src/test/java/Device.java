import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the game once per test JVM the way MicroEmulator starts it (headless, in-process) and
 * plays it as a user does: key codes held for a few frames, taps, and waits on what the game
 * shows. Private state is read by name where the screen alone would not tell.
 */
final class Device {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int STAR = 42;

    static GameCanvas game;
    /** The device's local zone. Its copies are itself, so a test can move the local time later. */
    static final SimpleTimeZone zone = new SimpleTimeZone(0, "device") {
        public Object clone() {
            return this;
        }
    };
    // 启动时依次出现的画面
    static final List<Integer> screensAtStart = new ArrayList<Integer>();

    static GameCanvas start() throws Exception {
        if (game == null) {
            screensAtStart.clear();
            TimeZone.setDefault(zone);
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMID"});
            game = (GameCanvas) get(GameMID.instance, "canvas");
            long end = System.currentTimeMillis() + 15000;
            while (game.screenState != 4 && System.currentTimeMillis() < end) {
                int s = game.screenState;
                if (screensAtStart.isEmpty() || screensAtStart.get(screensAtStart.size() - 1) != s) {
                    screensAtStart.add(s);
                }
                Thread.sleep(5);
            }
            screensAtStart.add((int) game.screenState);
        }
        // 回到标题画面
        Display.getDisplay(GameMID.instance).setCurrent(game);
        Thread.sleep(100);
        ((GameState) get(game, "state")).paused = false;
        game.screenState = 4;
        game.clearKeys();
        Thread.sleep(100);
        return game;
    }

    /** Waits for the game to close itself; the next start then begins anew. */
    static void waitForClose() throws InterruptedException {
        waitFor("the game closed", () -> MIDletBridge.getMIDletContext(GameMID.instance) == null, 2000);
        game = null;
    }

    static void press(int keyCode) throws InterruptedException {
        game.keyPressed(keyCode);
        Thread.sleep(150);
        game.keyReleased(keyCode);
        Thread.sleep(60);
    }

    static void press(int gameAction, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(game.getKeyCode(gameAction));
        }
    }

    /** Holds a direction until the condition holds, then lets go. */
    static void hold(int gameAction, String what, BooleanSupplier until) throws Exception {
        int code = game.getKeyCode(gameAction);
        game.keyPressed(code);
        try {
            waitFor(what, until, 5000);
        } finally {
            game.keyReleased(code);
        }
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Moves the marker of the title menu, or of the pause menu in play, to entry. */
    static void select(int entry) throws Exception {
        String marker = game.screenState == 4 ? "menuSelection" : "menuCursor";
        while (number(marker) != entry) {
            press(Canvas.DOWN, 1);
        }
    }

    static void open(int entry) throws Exception {
        select(entry);
        press(Canvas.FIRE, 1);
    }

    /** Opens a title entry and waits for its screen. */
    static void open(int entry, String what, int screen) throws Exception {
        open(entry);
        waitFor(what, () -> game.screenState == screen, 1000);
    }

    /** Soft key -7 from a screen the title opened. */
    static void backToTitle() throws InterruptedException {
        press(SOFT_RIGHT);
        waitFor("the title", () -> game.screenState == 4, 1000);
    }

    /** In play: FIRE to aim, the cursor moved times in direction, FIRE on that cell. */
    static void aimAndFire(int direction, int times) throws InterruptedException {
        press(Canvas.FIRE, 1);
        press(direction, times);
        press(Canvas.FIRE, 1);
    }

    /** Saves mission as the pause menu does, continues it from the title and starts play. */
    static GameCanvas play(int mission) throws Exception {
        start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(mission);
        store("cs1", bytes.toByteArray());
        open(1);
        waitFor("the briefing of mission " + mission, () -> game.gameStatus == 1, 10000);
        press(Canvas.FIRE, 1);
        waitFor("play", () -> game.gameStatus == 2, 2000);
        return game;
    }

    /** The one record of a store, as the game keeps its save and its ranking. */
    static void store(String name, byte[] b) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        if (rs.getNumRecords() > 0) {
            rs.setRecord(rs.enumerateRecords(null, null, false).nextRecordId(), b, 0, b.length);
        } else {
            rs.addRecord(b, 0, b.length);
        }
        rs.closeRecordStore();
    }

    /** Pixels of colour rgb in one painted frame, within x from..240 and y top..bottom. */
    static int pixels(int rgb, int from, int top, int bottom) {
        Image frame = Image.createImage(240, 320);
        game.paint(frame.getGraphics());
        int[] area = new int[(240 - from) * (bottom - top)];
        frame.getRGB(area, 0, 240 - from, from, top, 240 - from, bottom - top);
        int n = 0;
        for (int p : area) {
            n += (p & 0xffffff) == rgb ? 1 : 0;
        }
        return n;
    }

    /** White pixels of one painted frame in the band above the play area (the HUD's rows). */
    static int whiteAbovePlay() {
        return pixels(0xffffff, 0, 0, 56);
    }

    static boolean paused() {
        return ((GameState) get(game, "state")).paused;
    }

    static int number(String field) {
        Object v = get(game, field);
        return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
    }

    /** Seconds left on the mission's countdown, as the HUD reckons them. */
    static int remaining() {
        return number("timeLimit") - (number("nowSeconds") - number("startSeconds"));
    }

    static Object get(Object owner, String field) {
        try {
            Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object owner, String field, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
