/*
 * Checks, under Robolectric, that touching the bottom edge of the color picker's square repaints
 * the alpha slider with a new gradient.
 */
package net.jallanor.util.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void draggingInTheSquareRepaintsTheAlphaSlider() {
        ColorPickerDialog picker = new ColorPickerDialog(activity, Color.RED, true, null);
        picker.show();
        // Drains the main looper's pending tasks so the shown dialog has settled before its square
        // is measured and touched.
        shadowOf(Looper.getMainLooper()).idle();

        // The bottom edge of the square is value 0: black.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0,
                picker.squareView.getMeasuredHeight(), 0);
        picker.squareView.dispatchTouchEvent(down);
        // The cast expects the alpha slider's background to be a GradientDrawable; getColors gives
        // its stops in order, so the opaque color comes first and transparent last.
        int[] gradient = ((GradientDrawable) picker.alphaBackground.getBackground()).getColors();
        assertArrayEquals(new int[] {Color.BLACK, Color.TRANSPARENT}, gradient);
    }
}
