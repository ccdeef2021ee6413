/*
 * Builds an ExoPlayer progressive media source once, in the constructor, from a URI and all of the
 * factory's settings. It exposes the result through a final field for a caller to hand to a
 * player.
 */
package source;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

/** A progressive (file, content or http) media source with all of its settings given. */
public class ProgressiveMediaSource {

    public final MediaSource source;

    public ProgressiveMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                  LoadErrorHandlingPolicy loadErrorHandlingPolicy, String customCacheKey,
                                  int continueLoadingCheckIntervalBytes, Object tag) {
        // Every setting is applied to the library's Factory before createMediaSource, because the
        // Factory applies its settings only to the sources it creates afterwards. The URI is
        // wrapped as a MediaItem.
        source = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                .setCustomCacheKey(customCacheKey)
                .setContinueLoadingCheckIntervalBytes(continueLoadingCheckIntervalBytes)
                .setTag(tag)
                .createMediaSource(MediaItem.fromUri(uri));
    }
}
