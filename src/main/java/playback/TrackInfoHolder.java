package playback;

import com.google.android.exoplayer2.Timeline;

import source.MediaPeriodSource;

/** The timeline and the id of the period being played. */
public class TrackInfoHolder {

    public Timeline timeline;
    public MediaPeriodSource.PeriodId periodId;
}
