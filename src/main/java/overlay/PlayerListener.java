package overlay;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.VideoBackService.BgService;
import com.google.android.exoplayer2.Player;

/** When the item ends, the floating window shows its controls with the play button. */
public class PlayerListener implements Player.Listener {

    public BgService service;

    public PlayerListener(BgService service) {
        this.service = service;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_ENDED) {
            // hiding first drops a visible pause button and any pending auto-hide
            BgService.hideControlsOf(service);
            BgService.showControlsOf(service);
        }
    }
}
