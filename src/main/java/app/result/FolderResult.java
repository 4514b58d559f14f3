/*
 * Immutable value that a folder screen returns: all three fields are final and set once by the
 * constructor, and getFolder gives the chosen folder.
 */
package app.result;

import app.folder.Folder;
import app.mode.ScreenMode;
import app.screen.Screen;

/**
 * What a folder screen hands back to the screen below it: the chosen folder, with the screen and
 * mode that chose it.
 */
public class FolderResult {
    private final Screen source;
    private final ScreenMode mode;
    private final Folder folder;

    public FolderResult(Screen source, ScreenMode mode, Folder folder) {
        this.source = source;
        this.mode = mode;
        this.folder = folder;
    }

    public Folder getFolder() {
        return folder;
    }
}
