package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's music through MMAPI: track 0 is the menu, tracks 1..7 the stages, each the MIDI
 * file /sound/{track}.mid, looped. GameCanvas.volumeLevel (0..4) sets the volume; at 0 nothing
 * plays.
 */
final class SoundManager {
    /** The track asked for last, so play can resume after a pause. */
    int currentTrack;
    private Player player;

    /** Stops what plays and starts track, unless the volume is 0. */
    public final void playMusic(int track) {
        // Stopping first keeps one Player at most, and a call at volume 0 still silences the old
        // track.
        this.stopAll();
        // Set before the volume check, so a silent call still records the track to resume.
        this.currentTrack = track;
        if (GameCanvas.volumeLevel == 0) {
            return;
        }
        try {
            final InputStream in = this.getClass().getResourceAsStream("/sound/" + track + ".mid");
            this.player = Manager.createPlayer(in, "audio/midi");
            this.player.realize();
            // A loop count of -1 repeats the track without end.
            this.player.setLoopCount(-1);
            final VolumeControl volume = (VolumeControl) this.player.getControl("VolumeControl");
            if (volume != null) {
                // Levels 1..4 become 25, 50, 75 and 100 on VolumeControl's 0..100 scale.
                volume.setLevel(GameCanvas.volumeLevel * 25);
            }
            this.player.start();
        } catch (Exception e) {
            System.out.println("music " + track + ": " + e);
            // After any failure no player is kept, so the next stopAll returns at once.
            this.player = null;
        }
    }

    /** Stops and frees the music player. */
    public final void stopAll() {
        if (this.player == null) {
            return;
        }
        try {
            // A failing stop is ignored so that close still runs.
            this.player.stop();
        } catch (Exception e) {
        }
        this.player.close();
        this.player = null;
    }
}
