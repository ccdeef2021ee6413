package selection;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/** ExoPlayer's default track selection. */
public class TrackSelector extends DefaultTrackSelector {

    public TrackSelector(DefaultTrackSelector.Parameters parameters, TrackSelectionConfig.Builder trackSelectionFactory) {
        super(parameters, trackSelectionFactory);
    }

    public static class Parameters {
        public static final DefaultTrackSelector.Parameters DEFAULT = DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT;
    }
}
