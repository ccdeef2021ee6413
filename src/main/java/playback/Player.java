package playback;

import android.os.Looper;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Collections;

/** The app's ExoPlayer: a SimpleExoPlayer with the hooks the player screen and services use. */
public class Player extends SimpleExoPlayer {

    public final PlayerCore core = new PlayerCore(this);
    public final Analytics analytics = new Analytics();
    public int audioSessionId;

    public Player(SimpleExoPlayer.Builder builder) {
        super(builder);
        audioSessionId = getAudioSessionId();
    }

    /** Throws unless called on the thread the player was built for. */
    public void ensureReady() {
        if (Looper.myLooper() != getApplicationLooper()) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    public void prepare(source.ProgressiveMediaSource mediaSource) {
        setMediaSource(mediaSource.source);
        prepare();
    }

    /** The player's analytics collector; reset forgets the media periods of the previous source. */
    public final class Analytics {
        public void reset() {
            getAnalyticsCollector().updateMediaPeriodQueueInfo(Collections.emptyList(), null);
        }
    }
}
