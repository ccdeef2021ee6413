package upstream;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;

/** Data sources for file, content and http URIs, made by ExoPlayer's DefaultDataSourceFactory. */
public class PlayerEventForwarder implements DataSource.Factory {

    public final DefaultDataSourceFactory factory;

    public PlayerEventForwarder(Context context) {
        factory = new DefaultDataSourceFactory(context);
    }

    public PlayerEventForwarder(Context context, String userAgent) {
        factory = new DefaultDataSourceFactory(context, userAgent);
    }

    public PlayerEventForwarder(Context context, String userAgent, TransferListener listener) {
        factory = new DefaultDataSourceFactory(context, userAgent, listener);
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
