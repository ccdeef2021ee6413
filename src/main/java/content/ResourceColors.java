package content;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Colour values of colour resources. */
public class ResourceColors {

    public static int get(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
