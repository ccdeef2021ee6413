package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's stored settings (speed, repeat, brightness, volume, touch lock), all in the one
 * SharedPreferences file prefsName. Callers may also read and write that file under the key names
 * held here.
 */
public class Preferences {

    public static Context context;
    public static String prefsName = "player_prefs";
    public static Preferences instance;

    public String brightnessKey = "brightness";
    public String lockKey = "touchLock";
    public String volumeKey = "volume";
    public String speedKey = "speed";
    public String repeatKey = "repeat";

    /** Keeps the application context of the given context and returns the single instance. */
    public static Preferences getInstance(Context ctx) {
        context = ctx.getApplicationContext();
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    public SharedPreferences prefs() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /** Playback speed, 1 when none is stored. */
    public float getSpeed() {
        return prefs().getFloat(speedKey, 1f);
    }

    public void setSpeed(float speed) {
        prefs().edit().putFloat(speedKey, speed).apply();
    }

    public boolean isRepeatOn(Context ctx) {
        return ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(repeatKey, false);
    }

    public void setRepeatOn(Context ctx, boolean on) {
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(repeatKey, on).apply();
    }

    public void saveFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    /** Touch lock: while on, touches on the video change nothing. */
    public boolean isLocked() {
        return prefs().getBoolean(lockKey, false);
    }

    public void setLocked(boolean locked) {
        prefs().edit().putBoolean(lockKey, locked).apply();
    }

    /** Music stream volume stored by the volume swipe, 0 when none is stored. */
    public int getSavedVolume() {
        return prefs().getInt(volumeKey, 0);
    }
}
