package playback;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

/** Hands the player's state changes and errors on to a PlayerListenerCallback. */
public class PlayerListener implements Player.Listener {

    /** What the player screen hears from its player. */
    public interface PlayerListenerCallback {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(PlaybackException error);
    }

    public final PlayerListenerCallback callback;

    public PlayerListener(PlayerListenerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        callback.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        callback.onPlayerError(new PlaybackException(error));
    }
}
