/*
 * Single outcome channel for Folder's delete and rename calls.
 */
package app.folder;

/**
 * Result of a delete or rename; onSuccess gets the folder as it is afterwards.
 */
public interface FolderCallback {
    void onSuccess(Folder folder);

    void onError(Folder folder);
}
