/*
 * Plays looping MIDI music from sound data held in memory, all through static state. initSounds
 * must run before loadSounds, which reads the resource /sound0 into the single slot of sounds.
 * When enabled is true, playTrack stops any current player through stopPlayer and builds a new one
 * from those bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private static int[] trackLengths = new int[10];
    private static byte[][] sounds;
    private static Player player;
    /**
     * Starts false, so playTrack does nothing until other code sets it.
     */
    static boolean enabled = false;

    static void initSounds() {
        sounds = new byte[1][];
    }

    public static void loadSounds() {
        int t = 0;
        int i = 0;
        while (i < 1) {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/sound" + t));
            try {
                // available() is taken as the whole resource length and one read fills the buffer;
                // any exception is printed and the loop still advances.
                sounds[i] = new byte[in.available()];

                in.read(sounds[i]);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("i = " + i);
            ++i;
        }
    }

    /**
     * Stops, frees and closes the player, then clears the field so playTrack sees no active
     * player. Any exception, including one from a null player, ends the method quietly and leaves
     * the field unchanged.
     */
    static void stopPlayer() {
        try {
            player.stop();
            player.deallocate();
            player.close();
            player = null;
        } catch (Exception e) {
            return;
        }
    }

    static void playTrack(int index) {
        int i = 0; // 始终播放第 0 首
        if (!enabled) {
            return;
        }
        try {
            if (player != null) {
                // trackLengths is all zeros and i is 0, so this test is never true and an
                // existing player is always replaced.
                if (player.getState() == Player.STARTED && trackLengths[i] < trackLengths[0]) {
                    return;
                }

                MusicPlayer.stopPlayer();
            }
            // Builds a fresh player from slot 0 as audio/midi, prefetches it, loops it 100 times
            // and starts it. Any exception, such as a slot that failed to load, returns silently
            // and nothing plays.
            ByteArrayInputStream s = new ByteArrayInputStream(sounds[i]);
            player = Manager.createPlayer(s, "audio/midi");
            player.prefetch();
            player.setLoopCount(100);
            player.start();
            s.close();
        } catch (Exception e) {
            return;
        }
    }



}
