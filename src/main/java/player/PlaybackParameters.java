package player;

/** Playback speed and pitch for the background services. */
public class PlaybackParameters extends playback.PlaybackParameters {

    public PlaybackParameters(float speed, float pitch) {
        super(speed, pitch);
    }
}
