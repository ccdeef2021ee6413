package playback;

import com.google.android.exoplayer2.C;

/** Time unit conversion. */
public final class TimeUtil {

    public static long usToMs(long timeUs) {
        return C.usToMs(timeUs);
    }
}
