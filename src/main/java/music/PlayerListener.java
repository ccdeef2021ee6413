package music;

import android.content.Intent;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.MusicPlayService.VideoMusicPlayInBg;
import com.google.android.exoplayer2.Player;

/** When an item ends, the music service plays the next one, as its "next" button does. */
public class PlayerListener implements Player.Listener {

    public VideoMusicPlayInBg service;

    public PlayerListener(VideoMusicPlayInBg service) {
        this.service = service;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_ENDED) {
            service.onStartCommand(new Intent(service, VideoMusicPlayInBg.class).setAction("ACTION_NEXT_PLAY"), 0, 0);
        }
    }
}
