/*
 * Gets the outcome of a sub-folder creation; onError receives only the parent.
 */
package app.folder;

/**
 * Result of Folder.createSubFolder.
 */
public interface CreateFolderCallback {
    void onCreated(Folder parent, Folder created);

    void onError(Folder parent);
}
