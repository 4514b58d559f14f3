/*
 * Builds a one-field input dialog from the dialog_text_input layout and passes the field's
 * contents to a callback when OK is tapped. Subclasses call showInput from their own show methods,
 * each of which takes a narrower callback interface.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import net.jallanor.freenote.R;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.BaseDialog;
import net.jallanor.util.dialog.NoOpClickListener;

/**
 * Dialog with one line of text, OK and cancel. OK hands the text over as typed; cancel does
 * nothing.
 */
public class TextInputDialog extends BaseDialog {
    public interface OnTextConfirmed {
        void onConfirm(String text);
    }

    public TextInputDialog(Activity activity) {
        super(activity);
    }

    /**
     * A null text leaves the field empty.
     */
    protected void showInput(int title, String text, final OnTextConfirmed callback) {
        AlertDialogHelper dialog = createDialog();
        View contentView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_text_input, null);
        // The OK listener reads this field when it is tapped, so the callback gets whatever the
        // user typed last.
        final EditText editText = contentView.findViewById(R.id.dialog_text_input_editText);
        if(text != null) {
            editText.setText(text);
            // Puts the cursor after the given text, e.g. after all 7 characters of "Notes 1",
            // ready for typing more.
            editText.setSelection(text.length());
        }
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Nothing is trimmed or checked, so an empty field gives the callback an empty
                // string.
                callback.onConfirm(editText.getText().toString());
            }
        };
        dialog.showViewDialog(title, contentView, R.string.common_ok, ok,
                R.string.common_cancel, new NoOpClickListener());
        showDialog();
    }
}
