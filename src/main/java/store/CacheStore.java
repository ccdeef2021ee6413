/*
 * Writes the five text fields of the last opened item to the private "cache" preferences,
 * overwriting the previous item's values under the same fixed keys.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

import model.VideoModel;

/** Remembers the item the player screen opened last. */
public class CacheStore {

    public SharedPreferences prefs;

    public CacheStore(Context context) {
        prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public void setCurrentVideo(VideoModel video) {
        // apply saves in the background, so this returns before the file is written.
        prefs.edit()
                .putString("id", video.id)
                .putString("title", video.title)
                .putString("url", video.url)
                .putString("category", video.category)
                .putString("message", video.message)
                .apply();
    }
}
