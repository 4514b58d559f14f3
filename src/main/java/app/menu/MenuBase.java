/*
 * Base for the editor's menus: setup stores the activity, root view, canvas and callback, and
 * subclasses read them through the protected getters. Each getter returns null until setup has
 * run.
 */
package app.menu;

import android.app.Activity;
import android.view.View;

import net.jallanor.freenote.view.FreeNoteView;

public abstract class MenuBase {
    private Activity activity;
    private FreeNoteView canvas;
    private MenuCallback callback;
    private View rootView;

    protected Activity getActivity() {
        return activity;
    }

    protected MenuCallback getCallback() {
        return this.callback;
    }

    protected FreeNoteView getCanvas() {
        return this.canvas;
    }

    protected View getRootView() {
        return rootView;
    }

    public void setup(
            Activity activity,
            View rootView,
            FreeNoteView canvas,
            MenuCallback callback)
    {
        this.activity = activity;
        this.rootView = rootView;
        this.canvas = canvas;
        this.callback = callback;
    }
}
