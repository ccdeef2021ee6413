package factory;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;

import playback.LoadControlFactory;
import playback.RenderersFactory;
import selection.TrackSelector;

/** Builds the app's players. */
public final class PlayerFactory {

    public static playback.Player create(Context context, RenderersFactory renderersFactory,
                                         TrackSelector trackSelector, LoadControlFactory loadControl) {
        return new playback.Player(new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl));
    }

    public static player.Player create(Context context) {
        return new player.Player(new SimpleExoPlayer.Builder(context));
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
