package store;

import android.content.Context;
import android.content.SharedPreferences;

/** Watch history: the last position (ms, as text) of each item, stored under the item's id. */
public class HistoryStore {

    public SharedPreferences prefs;

    public HistoryStore(Context context) {
        prefs = context.getSharedPreferences("history", Context.MODE_PRIVATE);
    }

    public void saveProgress(String id, String position) {
        prefs.edit().putString(id, position).apply();
    }

    /** An item is watched once a position has been saved for it. */
    public boolean isWatched(String id) {
        return prefs.contains(id);
    }

    /** Saved position in ms, 0 when none is saved. */
    public long getProgress(String id) {
        return Long.parseLong(prefs.getString(id, "0"));
    }
}
