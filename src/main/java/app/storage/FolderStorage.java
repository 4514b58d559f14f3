/*
 * Finds the documents root on every call, creates it when needed, and returns its absolute path.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the documents live: the Documents folder in the app's external files dir, or in its
 * internal files dir when no external storage is mounted.
 */
public class FolderStorage {
    private final Context context;

    public FolderStorage(Context context) {
        this.context = context;
    }

    /**
     * Makes the folder when it is missing.
     */
    public String getBasePath() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files dir is used instead.
        if(dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOCUMENTS);
        }
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
