package utils;

import android.content.Context;

/** App-wide helpers. */
public final class Util {

    public static String getUserAgent(Context context, String applicationName) {
        return com.google.android.exoplayer2.util.Util.getUserAgent(context, applicationName);
    }
}
