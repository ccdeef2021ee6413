package menu;

import android.content.Context;

/** Inflates menu resources into a Menu (the framework's MenuInflater). */
public class MenuInflater extends android.view.MenuInflater {

    public MenuInflater(Context context) {
        super(context);
    }
}
