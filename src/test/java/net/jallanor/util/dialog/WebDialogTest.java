/*
 * Drives WebDialog under Robolectric and records every answer its callback gives in one shared
 * list. show opens the dialog for a fixed URL and returns it; click presses a button and drains
 * the main looper so the button's handler has run before the test asserts. The first test checks
 * the loaded URL, the two button labels taken from resources, and that the positive button closes
 * the dialog and reports once. The second test checks that the negative button reports once, and
 * that dismissing a dialog without pressing a button reports positive.
 */
package net.jallanor.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import net.jallanor.freenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time and collects
     * answers from all dialogs shown in that test.
     */
    private final List<String> answers = new ArrayList<>();

    private AlertDialog show() {
        new WebDialog(activity).showUrl("https://example.com/terms", new WebDialog.WebDialogCallback() {
            public void onPositive() {
                answers.add("positive");
            }

            public void onNegative() {
                answers.add("negative");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestAlertDialog gives the most recently shown AlertDialog, so each show call
        // returns the dialog it has just opened.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showUrlShowsThePageAndThePositiveButtonSaysPositive() {
        AlertDialog dialog = show();
        WebView webView = dialog.findViewById(R.id.webView);
        assertEquals("https://example.com/terms", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.web_dialog_positive),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.web_dialog_negative),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertFalse(dialog.isShowing());
        assertEquals(List.of("positive"), answers);
    }

    @Test
    public void negativeButtonSaysNegativeOnceAndDismissalSaysPositive() {
        click(show(), DialogInterface.BUTTON_NEGATIVE);
        // The negative click also closes the first dialog, yet the expected list holds just one
        // "negative", so that closing adds no second answer; this second dialog closes with no
        // button and must give "positive".
        show().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("negative", "positive"), answers);
    }
}
