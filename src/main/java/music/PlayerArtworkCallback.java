/*
 * Receives the thumbnail that ServiceUtil fetched and re-posts the music service's notification
 * with it on the main thread. It reuses NotificationArtworkCallback's id and view update, so the
 * posted notification is replaced rather than duplicated.
 */
package music;

import android.graphics.Bitmap;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.MusicPlayService.VideoMusicPlayInBg;

import helper.ServiceUtil;

/** Updates the posted notification with the current item's thumbnail, title and play/pause icons. */
public class PlayerArtworkCallback implements ServiceUtil.ThumbnailCallback {

    public VideoMusicPlayInBg service;

    public PlayerArtworkCallback(VideoMusicPlayInBg service) {
        this.service = service;
    }

    @Override
    public void onThumbnail(Bitmap thumbnail) {
        VideoMusicPlayInBg.getNotificationManager(service).notify(NotificationArtworkCallback.NOTIFICATION_ID, NotificationArtworkCallback.update(service, thumbnail));
    }
}
