/*
 * Carries the settings a screen is opened with; both values are final and set once by the
 * constructor, with the mode read through getMode.
 */
package app.args;

import app.mode.ScreenMode;

/**
 * Argument a screen is pushed with: its mode, and whether it may create new entries.
 */
public class ScreenArgs {
    private final ScreenMode mode;
    private final boolean allowCreate;

    public ScreenArgs(ScreenMode mode, boolean allowCreate) {
        this.mode = mode;
        this.allowCreate = allowCreate;
    }

    public ScreenMode getMode() {
        return mode;
    }
}
