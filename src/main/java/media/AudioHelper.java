/*
 * Looks up the AudioManager once, in the constructor, from the given activity, and keeps it in a
 * final field.
 */
package media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the activity's audio service for the screen's sound and volume.
 */
public class AudioHelper {
    private final AudioManager audioManager;

    public AudioHelper(Activity activity) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }
}
