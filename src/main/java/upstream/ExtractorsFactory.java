package upstream;

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

/** How loading errors are retried. */
public class ExtractorsFactory extends DefaultLoadErrorHandlingPolicy {
}
