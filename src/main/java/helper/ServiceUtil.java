package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/** Work the background services hand off the main thread. */
public class ServiceUtil {

    /** Receives a fetched thumbnail on the main thread; null when the source has no frame. */
    public interface ThumbnailCallback {
        void onThumbnail(Bitmap thumbnail);
    }

    /** Reads a frame of the video at uri on a new thread and posts it to callback on the main thread. */
    public static void fetchThumbnail(Context context, Uri uri, ThumbnailCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                frame = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                // unreadable source: no thumbnail
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    // nothing left to free
                }
            }
            Bitmap thumbnail = frame;
            mainHandler.post(() -> callback.onThumbnail(thumbnail));
        }).start();
    }
}
