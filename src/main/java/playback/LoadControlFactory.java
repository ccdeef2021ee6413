package playback;

import com.google.android.exoplayer2.DefaultLoadControl;

/** ExoPlayer's default buffering. */
public class LoadControlFactory extends DefaultLoadControl {
}
