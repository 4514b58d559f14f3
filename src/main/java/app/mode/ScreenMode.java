/*
 * Lists what a screen can be opened for; SELECT_FOLDER is the only value.
 */
package app.mode;

/**
 * What a screen is opened for.
 */
public enum ScreenMode {
    SELECT_FOLDER,
}
