/*
 * Implements Folder directly on java.io.File, doing all work on the calling thread and answering
 * through the callback before returning. A successful create or rename produces a new LocalFolder
 * for the new path, because the File field is final and never changes.
 */
package app.folder;

import android.content.Context;

import java.io.File;

/**
 * A folder on the device's file system. Callbacks run on the calling thread.
 */
public class LocalFolder implements Folder {
    private final Context context;
    private final File file;

    public LocalFolder(Context context, String path) {
        this.context = context;
        this.file = new File(path);
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory; listFiles is
     * null for a plain file, so a file is deleted directly. Only the top delete's result is
     * returned, but any child left behind keeps the folder non-empty, so that delete fails too.
     */
    private static boolean deleteTree(File target) {
        File[] children = target.listFiles();
        if(children != null) {
            for(File child : children) {
                deleteTree(child);
            }
        }
        return target.delete();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }

    /**
     * Fails when the name is taken or can't be made, so an existing document is never reused.
     */
    @Override
    public void createSubFolder(String name, CreateFolderCallback callback) {
        File sub = new File(file, name);
        if(sub.mkdir()) {
            callback.onCreated(this, new LocalFolder(context, sub.getAbsolutePath()));
        } else {
            callback.onError(this);
        }
    }

    /**
     * Deletes the folder with everything in it.
     */
    @Override
    public void delete(FolderCallback callback) {
        if(deleteTree(file)) {
            callback.onSuccess(this);
        } else {
            callback.onError(this);
        }
    }

    /**
     * Fails when another file already has the new name.
     */
    @Override
    public void rename(String newName, FolderCallback callback) {
        File target = new File(file.getParentFile(), newName);
        // File.renameTo may replace an existing target on some platforms, so the exists check is
        // what enforces the no-overwrite rule.
        if(!target.exists() && file.renameTo(target)) {
            callback.onSuccess(new LocalFolder(context, target.getAbsolutePath()));
        } else {
            callback.onError(this);
        }
    }
}
