package playback;

import com.google.android.exoplayer2.source.ForwardingTimeline;

/** ExoPlayer's timeline, with periods also looked up by uid. */
public class Timeline extends ForwardingTimeline {

    public Timeline(com.google.android.exoplayer2.Timeline timeline) {
        super(timeline);
    }

    public Period getPeriod(Object uid, Period period) {
        return getPeriodByUid(uid, period);
    }
}
