package player;

import android.net.Uri;

/** What to play: properties is null when no uri was given. */
public class PlaybackEvent {

    public final Properties properties;

    public PlaybackEvent(Properties properties) {
        this.properties = properties;
    }

    public static class Builder {
        public Uri uri;

        public PlaybackEvent build() {
            return new PlaybackEvent(uri == null ? null : new Properties(uri, null));
        }
    }

    public static class Properties {
        public final Uri uri;
        public final Object tag;

        public Properties(Uri uri, Object tag) {
            this.uri = uri;
            this.tag = tag;
        }
    }
}
