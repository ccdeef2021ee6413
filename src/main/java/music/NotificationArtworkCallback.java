package music;

import android.app.Notification;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.calrador.saxvideoplayer.saxfullscreenplayer.R;
import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.MusicPlayService.VideoMusicPlayInBg;

import helper.ServiceUtil;
import model.VideoModel;

/** Puts the fetched thumbnail and the item's title in the notification and starts the service in the foreground with it. */
public class NotificationArtworkCallback implements ServiceUtil.ThumbnailCallback {

    public static final int NOTIFICATION_ID = 1;

    public VideoMusicPlayInBg service;

    public NotificationArtworkCallback(VideoMusicPlayInBg service) {
        this.service = service;
    }

    /** Shows thumbnail (when there is one) and the current item's title in the view, then builds and stores the notification. */
    public static Notification update(VideoMusicPlayInBg service, Bitmap thumbnail) {
        RemoteViews view = VideoMusicPlayInBg.getNotificationView(service);
        if (thumbnail != null) view.setImageViewBitmap(R.id.thumbnail, thumbnail);
        VideoModel video = (VideoModel) VideoMusicPlayInBg.getVideoList(service).get(VideoMusicPlayInBg.getVideoPosition(service));
        view.setTextViewText(R.id.title, video.title);
        return VideoMusicPlayInBg.setNotification(service, VideoMusicPlayInBg.getNotificationBuilder(service).build());
    }

    @Override
    public void onThumbnail(Bitmap thumbnail) {
        service.startForeground(NOTIFICATION_ID, update(service, thumbnail));
    }
}
