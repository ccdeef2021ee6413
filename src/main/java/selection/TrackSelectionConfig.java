package selection;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;

/** How tracks are chosen while playing. */
public class TrackSelectionConfig {

    /** Makes adaptive track selections. */
    public static class Builder extends AdaptiveTrackSelection.Factory {
    }
}
