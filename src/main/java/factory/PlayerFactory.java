/*
 * Wraps a SimpleExoPlayer.Builder in the app's player types. The four-argument overload sets a
 * custom renderers factory, track selector and load control and returns a playback.Player. The
 * context-only overload keeps the builder's defaults and returns a player.Player.
 */
package factory;

import android.content.Context;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelector;

/** Builds the app's players. */
public final class PlayerFactory {

    public static playback.Player create(Context context, RenderersFactory renderersFactory,
                                         TrackSelector trackSelector, LoadControl loadControl) {
        return new playback.Player(new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl));
    }

    public static player.Player create(Context context) {
        return new player.Player(new SimpleExoPlayer.Builder(context));
    }
}
