/*
 * Compares the state string of an external storage volume with a required state, by exact match.
 */
package home;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/**
 * Checks the state of the external storage that holds the documents.
 */
public class StatusChecker {
    private final File storage;
    private final String requiredState;

    /**
     * A null storage means the primary external storage, and a null state means MEDIA_MOUNTED.
     */
    public StatusChecker(Activity activity, File storage, String requiredState) {
        this.storage = storage;
        this.requiredState = (requiredState != null) ? requiredState : Environment.MEDIA_MOUNTED;
    }

    public String getState() {
        if (storage == null) {
            // The no-argument form reports the primary external storage; the File form reports the
            // volume that holds that path.
            return Environment.getExternalStorageState();
        }
        return Environment.getExternalStorageState(storage);
    }

    /**
     * Returns 0 when the state is the one the app needs, else 1.
     */
    public int check(String state) {
        // Exact match, so with the default MEDIA_MOUNTED a state of MEDIA_MOUNTED_READ_ONLY gives
        // 1.
        return requiredState.equals(state) ? 0 : 1;
    }
}
