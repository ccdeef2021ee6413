package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks whether to resume an item already watched: "Resume" (positive) or "Start over"
 * (negative), both handed to the listener.
 */
public class ConfirmDialog {

    public Activity activity;
    public String message;
    public DialogInterface.OnClickListener listener;

    public ConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        this.activity = activity;
        this.message = message;
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Resume", listener)
                .setNegativeButton("Start over", listener)
                .show();
    }
}
