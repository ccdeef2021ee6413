package playback;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/** ExoPlayer's default renderers. */
public class RenderersFactory extends DefaultRenderersFactory {

    public RenderersFactory(Context context) {
        super(context);
    }
}
