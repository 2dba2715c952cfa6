import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI resource at a time through javax.microedition.media.
 */
public final class MidiPlayer {
    private Player player = null;

    /** Stops what plays, then plays the resource; a loop count of -1 repeats it. */
    public void play(String resource, int loopCount) {
        // Only one player at a time; the old one is closed first.
        stop();
        try {
            InputStream in = getClass().getResourceAsStream(resource);
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Left null on failure so a later stop does nothing.
            player = null;
        }
    }

    public void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closed even if stop threw, so the player is always released.
        player.close();
        player = null;
    }
}
