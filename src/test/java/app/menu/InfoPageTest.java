/*
 * Drives the drawing screen of MainActivity by touch, as a user would, and reads results back from
 * the layer bitmaps or from a full render of the canvas. Each test starts the activity with
 * storage mounted, so the start flow lands on the drawing screen, then finds the FreeNoteView once
 * and sends MotionEvents straight to it. Clicks go through performClick followed by idle(),
 * because their handlers may post work to the main looper; touches are dispatched without idling.
 * Layers are looked up by LayerType ordinal among the root widget's children, and image items are
 * the Image layer's children, listed bottom to top.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import item.NoteItem;
import net.jallanor.freenote.MainActivity;
import net.jallanor.freenote.R;
import net.jallanor.freenote.view.ColorView;
import net.jallanor.freenote.view.FreeNoteView;
import net.jallanor.freenote.view.FreeNoteView.LayerType;
import widget.BitmapWidget;
import widget.Widget;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Screen 3 by touch: drawing, colour and width, the modes, and image items under ToolMenu's tools.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPageTest {
    /**
     * Holds the PNG files written by pickImage; JUnit removes them after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FreeNoteView canvas;

    /**
     * Runs every task queued on the main looper, so work posted by click handlers or activity
     * results is done before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0, so the canvas sees only the action and
        // the position. Recycling after dispatch returns the event to the pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger going down at (x0, y), moving right in 10 px steps and lifting at (x1, y). */
    private void drag(float x0, float x1, float y) {
        touch(MotionEvent.ACTION_DOWN, x0, y);
        // With drag(20, 80, 30) the moves land at x 30, 40 … 80 and the lift is also at 80. With
        // drag(0, 39, 20) the moves stop at 30 and the lift jumps to 39.
        for (float x = x0 + 10; x <= x1; x += 10) {
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, x1, y);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private int layerPixel(LayerType layer, int x, int y) {
        // Reads one layer's own bitmap rather than the composite, so a stroke can be told apart by
        // layer. It relies on the root's children being in LayerType order and on the layer being
        // a BitmapWidget.
        return ((BitmapWidget) canvas.getRootWidget().getChildren().get(layer.ordinal())).getBitmap().getPixel(x, y);
    }

    private int shownPixel(int x, int y) {
        // Renders the whole view into a fresh bitmap so layers and images are composited as on
        // screen. Areas that nothing paints come out white in these tests.
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        return shown.getPixel(x, y);
    }

    private ArrayList<Widget> items() {
        return canvas.getRootWidget().getChildren().get(LayerType.Image.ordinal()).getChildren();
    }

    /** Picks a 40x40 image of one colour through ToolMenu's image button and the system picker. */
    private NoteItem pickImage(int color) throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        File file = temp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        click(R.id.menu_tool_image_image_view);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return (NoteItem) items().get(items().size() - 1);
    }

    @Before
    public void openDrawingScreen() {
        // Mounted storage lets the start flow skip the start page and open the drawing screen,
        // which the canvas lookup below needs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        activity = controller.get();
        canvas = activity.findViewById(R.id.info_page_canvas);
    }

    @After
    public void close() {
        // Takes the activity through the rest of its lifecycle so that each test starts from a
        // fresh one.
        controller.pause().stop().destroy();
    }

    @Test
    public void penBrushAndEraserDrawOnTheirLayers() {
        // Before any tool is chosen, strokes go to the Pen layer in red, and the Brush layer stays
        // empty at the same spot.
        drag(20, 80, 30);
        assertEquals(Color.RED, layerPixel(LayerType.Pen, 50, 30));
        assertEquals(Color.TRANSPARENT, layerPixel(LayerType.Brush, 50, 30));

        click(R.id.info_page_brush);
        drag(20, 80, 60);
        assertEquals(Color.RED, layerPixel(LayerType.Brush, 50, 60));
        assertEquals(Color.TRANSPARENT, layerPixel(LayerType.Pen, 50, 60));

        click(R.id.info_page_eraser);
        // Both eraser drags cross x = 50, clearing the Pen and Brush layers alike.
        drag(40, 60, 30);
        drag(40, 60, 60);
        assertEquals(Color.TRANSPARENT, layerPixel(LayerType.Pen, 50, 30));
        assertEquals(Color.TRANSPARENT, layerPixel(LayerType.Brush, 50, 60));
    }

    @Test
    public void strokesOutliveAResizeOfTheCanvas() {
        drag(20, 80, 30);
        // Shrinking the view by 10 px each way must not clear the layer bitmaps; (50, 30) still
        // lies inside the new bounds.
        canvas.layout(0, 0, canvas.getWidth() - 10, canvas.getHeight() - 10);
        assertEquals(Color.RED, layerPixel(LayerType.Pen, 50, 30));
    }

    @Test
    public void pickedColourAndWidthApplyToTheNextStroke() {
        ColorView colorView = activity.findViewById(R.id.info_page_color_view);
        // Picks blue in the colour dialog. The swatch only changes after the positive button and
        // an idle.
        click(R.id.info_page_color_view);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        picker.findViewById(R.id.presetBlue).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.BLUE, colorView.getRectColor());

        // A tap leaves a dot as wide as the stroke.
        tap(60, 100);
        assertEquals(Color.BLUE, layerPixel(LayerType.Pen, 60, 100));
        // At the default width, a point 15 px right of the tap lies outside the dot.
        assertEquals(Color.TRANSPARENT, layerPixel(LayerType.Pen, 75, 100));
        ((SeekBar) activity.findViewById(R.id.info_page_stroke)).setProgress(40);
        // After progress 40, the same 15 px offset from this tap (x 215) is painted, so the new
        // width applies from the next stroke on.
        tap(200, 100);
        assertEquals(Color.BLUE, layerPixel(LayerType.Pen, 215, 100));
    }

    @Test
    public void eachModeShowsItsBarAndOnlyEditDraws() {
        // File mode shows only the file bar, and a drag there leaves the Pen layer untouched.
        click(R.id.info_page_mode_file);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_page_file_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.info_page_edit_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.info_page_tool_bar).getVisibility());
        drag(20, 80, 30);
        assertEquals(Color.TRANSPARENT, layerPixel(LayerType.Pen, 50, 30));

        // Tool mode swaps the file bar for the tool bar.
        click(R.id.info_page_mode_tool);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_page_tool_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.info_page_file_bar).getVisibility());

        // Back in edit mode, the same drag that did nothing in file mode now paints.
        click(R.id.info_page_mode_edit);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_page_edit_bar).getVisibility());
        drag(20, 80, 30);
        assertEquals(Color.RED, layerPixel(LayerType.Pen, 50, 30));
    }

    @Test
    public void strokesLieOverImagesAndTheEraserLeavesImages() throws Exception {
        pickImage(Color.GREEN);
        // The stroke at y 20 crosses the picked image and shows on top of it, so strokes are drawn
        // above the Image layer. At (20, 35), off the thin stroke, the image shows through.
        drag(0, 39, 20);
        assertEquals(Color.RED, shownPixel(20, 20));
        assertEquals(Color.GREEN, shownPixel(20, 35));

        click(R.id.info_page_eraser);
        // Erasing the same line removes the stroke but not the picture under it, because images
        // are not part of the Pen bitmap.
        drag(0, 39, 20);
        assertEquals(Color.GREEN, shownPixel(20, 20));
    }

    @Test
    public void anImageKeepsItsShapeInBoundsOfAnotherShape() {
        // Inserted directly, without the picker, as a 2:1 image.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        canvas.insertImage(image, null);
        // Wider than the image in proportion, as a note saved on a canvas of another shape opens.
        items().get(0).setBounds(0, 0, 100, 20);

        // Kept at its own shape and the full 20 px height, the image is 40 px wide inside the 100
        // px box. It covers x = 50 but not x = 10, as a centred placement from x 30 to 70 would,
        // and nothing is drawn below the box at y 25.
        assertEquals(Color.GREEN, shownPixel(50, 10));
        assertEquals(Color.WHITE, shownPixel(10, 10));
        assertEquals(Color.WHITE, shownPixel(50, 25));
    }

    @Test
    public void toolModeMovesRaisesLowersAndDeletesTheTouchedImage() throws Exception {
        NoteItem green = pickImage(Color.GREEN);
        NoteItem blue = pickImage(Color.BLUE);
        // Both images lie over the same corner, with blue above green.
        click(R.id.info_page_mode_tool);

        // MOVE, the first tool, drags the topmost image under the finger.
        drag(20, 120, 20);
        // MOVE shifts blue by the drag's 100 px and leaves green, which was under it, in place.
        assertEquals(100, blue.getLeft());
        assertEquals(0, green.getLeft());

        click(R.id.menu_tool_up_image_view);
        // After the move, (20, 20) hits only green. Raising it moves it to the last index, and a
        // second raise leaves it there.
        tap(20, 20);
        assertEquals(1, items().indexOf(green));
        tap(20, 20);
        assertEquals(1, items().indexOf(green));

        click(R.id.menu_tool_down_image_view);
        // Lowering moves green back to index 0, and it stays there on a second tap.
        tap(20, 20);
        assertEquals(0, items().indexOf(green));
        tap(20, 20);
        assertEquals(0, items().indexOf(green));

        click(R.id.menu_tool_delete_image_view);
        // Blue now spans x 100 to 140, so this tap deletes it and leaves green.
        tap(120, 20);
        assertEquals(1, items().size());
        assertEquals(green, items().get(0));
    }

    @Test
    public void toolModeTouchesOnlyTheTopmostImageInsideItsEdges() throws Exception {
        NoteItem green = pickImage(Color.GREEN);
        pickImage(Color.BLUE);
        click(R.id.info_page_mode_tool);
        click(R.id.menu_tool_delete_image_view);

        // Both images cover x 0 to 39, so a tap at x 40 lies on the right edge and deletes
        // nothing.
        tap(40, 20);
        assertEquals(2, items().size());
        // Inside the edges, only the topmost image, blue, is deleted, and green below survives.
        tap(20, 20);
        assertEquals(1, items().size());
        assertEquals(green, items().get(0));

        // In EDIT mode a touch on an image draws instead.
        click(R.id.info_page_mode_edit);
        // The drag over the remaining image keeps the image and paints the Pen layer.
        drag(0, 39, 20);
        assertEquals(1, items().size());
        assertNotEquals(Color.TRANSPARENT, layerPixel(LayerType.Pen, 20, 20));
    }
}
