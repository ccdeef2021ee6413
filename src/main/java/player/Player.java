package player;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** The player the background services build with default components. */
public class Player extends playback.Player {

    public Player(SimpleExoPlayer.Builder builder) {
        super(builder);
    }
}
