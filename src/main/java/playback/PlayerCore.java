/*
 * Gives the player screen a narrow view of a SimpleExoPlayer. Listener callbacks are wrapped in
 * PlayerListener. isPlayingAd() answers the ad question and also snapshots the current timeline
 * and period id into playbackInfo, so playbackInfo is only as fresh as the last isPlayingAd()
 * call.
 */
package playback;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriodId;
import com.google.android.exoplayer2.source.MediaSource;

/** The player's state as the player screen reads it: timeline, window, period and ad position. */
public class PlayerCore {

    public final Timeline.Period period = new Timeline.Period();
    public final Timeline.Window window = new Timeline.Window();
    public TrackInfoHolder playbackInfo = new TrackInfoHolder();

    private final SimpleExoPlayer exoPlayer;

    public PlayerCore(SimpleExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    public void addListener(PlayerListener.PlayerListenerCallback callback) {
        // Each call adds a new wrapper, so registering the same callback twice delivers its events
        // twice.
        exoPlayer.addListener(new PlayerListener(callback));
    }

    public void setMediaSource(MediaSource mediaSource) {
        exoPlayer.setMediaSource(mediaSource);
    }

    /** Also brings playbackInfo up to date with the period being played. */
    public boolean isPlayingAd() {
        Timeline timeline = getCurrentTimeline();
        playbackInfo.timeline = timeline;
        // An empty timeline has no period to index, so the uid is null in that case. The window
        // sequence number is left unset.
        playbackInfo.periodId = new MediaPeriodId(
                timeline.isEmpty() ? null : timeline.getUidOfPeriod(exoPlayer.getCurrentPeriodIndex()),
                exoPlayer.getCurrentAdGroupIndex(), exoPlayer.getCurrentAdIndexInAdGroup(), C.INDEX_UNSET);
        return exoPlayer.isPlayingAd();
    }

    public Timeline getCurrentTimeline() {
        return exoPlayer.getCurrentTimeline();
    }

    public int getCurrentWindowIndex() {
        return exoPlayer.getCurrentWindowIndex();
    }
}
