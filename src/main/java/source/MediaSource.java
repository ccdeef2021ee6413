package source;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/** A media source to play: holds ExoPlayer's source. */
public class MediaSource {

    public final com.google.android.exoplayer2.source.MediaSource source;

    public MediaSource(com.google.android.exoplayer2.source.MediaSource source) {
        this.source = source;
    }

    /** Makes progressive (file, content or http) sources. */
    public static class Builder {
        public final ProgressiveMediaSource.Factory factory;

        public Builder(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
            factory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
        }

        public MediaSource createMediaSource(Uri uri) {
            return new MediaSource(factory.createMediaSource(MediaItem.fromUri(uri)));
        }
    }
}
