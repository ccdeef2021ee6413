package dialogs;

/** What the player screen does for the sleep timer's end and the popup menu's touch lock. */
public interface PlaybackCallback {

    void onPlaybackStopped();

    void onLockToggled();
}
