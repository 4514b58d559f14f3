/*
 * Reuses TextInputDialog's one-line input with a title resource and starting text chosen by the
 * caller; a null text opens an empty field.
 */
package app.dialog;

import android.app.Activity;

/**
 * Asks for the name of a new document.
 */
public class NameInputDialog extends TextInputDialog {
    public interface OnNameConfirmed extends OnTextConfirmed {
    }

    public NameInputDialog(Activity activity) {
        super(activity);
    }

    public void show(int title, String text, OnNameConfirmed callback) {
        showInput(title, text, callback);
    }
}
