package playback;

import com.google.android.exoplayer2.ExoPlaybackException;

/** A playback error; its cause is ExoPlayer's error. */
public class PlaybackException extends Exception {

    public PlaybackException(ExoPlaybackException error) {
        super(error.getMessage(), error);
    }
}
