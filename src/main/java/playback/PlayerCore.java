package playback;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import source.MediaPeriodSource;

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
        exoPlayer.addListener(new PlayerListener(callback));
    }

    public void setMediaSource(source.MediaSource mediaSource) {
        exoPlayer.setMediaSource(mediaSource.source);
    }

    /** Also brings playbackInfo up to date with the period being played. */
    public boolean isPlayingAd() {
        Timeline timeline = getCurrentTimeline();
        playbackInfo.timeline = timeline;
        playbackInfo.periodId = new MediaPeriodSource.PeriodId(
                timeline.isEmpty() ? null : timeline.getUidOfPeriod(exoPlayer.getCurrentPeriodIndex()),
                exoPlayer.getCurrentAdGroupIndex(), exoPlayer.getCurrentAdIndexInAdGroup());
        return exoPlayer.isPlayingAd();
    }

    public Timeline getCurrentTimeline() {
        return exoPlayer.getCurrentTimeline();
    }

    public int getCurrentWindowIndex() {
        return exoPlayer.getCurrentWindowIndex();
    }
}
