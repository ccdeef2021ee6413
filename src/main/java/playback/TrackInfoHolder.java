package playback;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriodId;

/** The timeline and the id of the period being played. */
public class TrackInfoHolder {

    public Timeline timeline;
    public MediaPeriodId periodId;
}
