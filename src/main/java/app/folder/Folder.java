/*
 * Describes a folder's name, path and changes; results come back only through the callbacks.
 */
package app.folder;

/**
 * A document folder. The operations report to their callback when done.
 */
public interface Folder {
    String getName();

    String getPath();

    void createSubFolder(String name, CreateFolderCallback callback);

    void delete(FolderCallback callback);

    void rename(String newName, FolderCallback callback);
}
