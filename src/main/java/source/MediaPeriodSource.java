package source;

/** Media periods of a source. */
public class MediaPeriodSource {

    /** Which period is played, and which ad in it (-1 when none). */
    public static class PeriodId {
        public final Object uid;
        public final int adGroupIndex;
        public final int adIndex;

        public PeriodId(Object uid, int adGroupIndex, int adIndex) {
            this.uid = uid;
            this.adGroupIndex = adGroupIndex;
            this.adIndex = adIndex;
        }
    }
}
