/*
 * Opens TextInputDialog's input under the fixed rename title, filled with the current name; the
 * callback gets the edited text exactly as typed, unchecked.
 */
package app.dialog;

import android.app.Activity;

import net.jallanor.freenote.R;

/**
 * Asks for a new name, starting from the current one.
 */
public class RenameDialog extends TextInputDialog {
    public interface OnRenameConfirmed extends OnTextConfirmed {
    }

    public RenameDialog(Activity activity) {
        super(activity);
    }

    public void show(OnRenameConfirmed callback, String name) {
        showInput(R.string.dialog_rename_title, name, callback);
    }
}
