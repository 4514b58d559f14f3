/*
 * Drives the file menu end to end through MainActivity under Robolectric. Each test starts the
 * activity with external storage mounted, opens the file bar, then clicks save, new, open, export
 * or share. It checks the folders on disk, the canvas pixels, the image widgets or the dialogs
 * that follow. Saves and loads finish behind a progress dialog, so tests poll for it to close
 * while idling the main looper. Helpers wrap clicks, dialog buttons, text entry, folder-list rows
 * and reading each document's index.txt as JSON.
 */
package app.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.storage.FolderStorage;
import net.jallanor.freenote.MainActivity;
import net.jallanor.freenote.R;
import net.jallanor.freenote.view.FreeNoteView;
import widget.Widget;

/**
 * The FILE bar's jobs and the folder screen, driven through MainActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FreeNoteView canvas;
    /**
     * The folder FolderStorage reports as its base path. Each saved document is a subfolder named
     * as typed.
     */
    private File base;

    /** Stands in for the system's MediaStore: keeps the inserted row and writes to one file. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * These are static because Robolectric builds the provider instance itself, so the test
         * sets and reads them through the class.
         */
        static ContentValues inserted;
        /**
         * Set by the test before export. Every openFile call opens this one file, whatever Uri is
         * asked for.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            // Keeps only the last inserted row and answers with the given Uri plus the segment 1,
            // which later openFile calls receive.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode converts the caller's mode string, so a "w" open also creates or truncates
            // the file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Marked mounted before the activity starts, so setup already sees it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
    }

    /**
     * Shared by setUp and by the test that restarts with new screen qualifiers. It takes canvas
     * and base from the new activity and leaves file mode selected.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        canvas = activity.findViewById(R.id.info_page_canvas);
        base = new File(new FolderStorage(activity).getBasePath());
        // Selects file mode before any test clicks a menu_file button.
        click(R.id.info_page_mode_file);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and idling between checks, about 5 s in all. The final
     * assert fails the test if the condition never held.
     */
    private static void waitUntil(BooleanSupplier done) {
        for(int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch(InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the progress dialog the last action opened to close. */
    private static void waitForProgress() {
        // Must be called right after the click that opens the progress dialog. Capturing it first
        // means a later dialog cannot change what is waited on.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitUntil(() -> !progress.isShowing());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after every click lets posted UI work run before the next check.
        idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Works on the latest AlertDialog, which must be the text-input dialog.
     */
    private static void enter(String text) {
        EditText edit = dialog().findViewById(R.id.dialog_text_input_editText);
        edit.setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private static String title() {
        // String.valueOf turns a null title into the text "null" instead of throwing, so waitUntil
        // can keep polling on it.
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    /**
     * Save on a canvas with no remembered folder asks for a name; that dialog is filled in and the
     * save is waited out.
     */
    private void saveNew(String name) {
        click(R.id.menu_file_save_image_view);
        enter(name);
        waitForProgress();
    }

    private ListView openFolderScreen() {
        click(R.id.menu_file_open_image_view);
        // The list is looked up only after the click that shows the folder screen.
        return activity.findViewById(R.id.screen_folder_list_listView);
    }

    private void pickAndLoad(ListView list, int row) {
        shadowOf(list).performItemClick(row);
        // Selects a row, then confirms with Done, which starts loading that document.
        click(R.id.footer_folder_select_screen_done_textView);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter with no recycled view, so it reflects the
        // adapter's current data without a layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.item_folder_list_text_textView))
                .getText().toString();
    }

    private List<Widget> images() {
        // Image widgets are the children of the root's child at the Image layer's ordinal, so the
        // root's children must follow LayerType order.
        return canvas.getRootWidget().getChildren()
                .get(FreeNoteView.LayerType.Image.ordinal()).getChildren();
    }

    private void addImage(Rect bounds) {
        Bitmap image = Bitmap.createBitmap(bounds.width(), bounds.height(), Config.ARGB_8888);
        canvas.insertImage(image, null);
        // Relies on insertImage appending the new widget last, then sets that widget's bounds
        // directly.
        images().get(images().size() - 1).setBoundsRect(bounds);
    }

    private int pixel(int x, int y) {
        // Renders the whole canvas into a new bitmap on every call; this is how tests see strokes
        // and the white background.
        Bitmap shot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Config.ARGB_8888);
        canvas.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    private void drawStroke() {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // Paints a red square from (4, 4) to (16, 16) on the Pen layer, covering the pixel (10,
        // 10) that the checks read.
        canvas.getCanvas(FreeNoteView.LayerType.Pen).drawRect(4, 4, 16, 16, paint);
    }

    private static String[] names(File dir) {
        // File.list order is not fixed, so names are sorted before arrays are compared. A missing
        // folder gives null and the sort throws.
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    private static void writeText(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject index(File doc) throws Exception {
        // A missing index.txt makes readAllBytes throw, and text that is not JSON makes the parse
        // throw.
        return new JSONObject(new String(Files.readAllBytes(new File(doc, "index.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    /**
     * Writes a blank PNG of the given size, for building a document folder by hand.
     */
    private static void writePng(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap png = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void newClearsCanvasAndForgetsFolder() {
        drawStroke();
        addImage(new Rect(50, 50, 80, 70));
        saveNew("first");
        // Red at (10, 10) before New and white after shows that New cleared the pen layer.
        assertEquals(Color.RED, pixel(10, 10));

        click(R.id.menu_file_new_image_view);
        assertEquals(Color.WHITE, pixel(10, 10));
        // New also removes every image widget.
        assertTrue(images().isEmpty());

        // With the folder forgotten, Save asks for a name instead of offering to overwrite.
        click(R.id.menu_file_save_image_view);
        assertNotNull(dialog().findViewById(R.id.dialog_text_input_editText));
    }

    @Test
    public void saveWritesDocumentThenOffersOverwriteCancelOrNewName() throws Exception {
        addImage(new Rect(20, 30, 60, 50));
        saveNew("doc");

        File doc = new File(base, "doc");
        JSONObject index = index(doc);
        JSONObject image = index.getJSONArray("image").getJSONObject(0);
        assertEquals(0, image.getInt("index"));
        assertEquals(20, image.getInt("left"));
        // The only image's entry records drawing position 0 and its Rect(20, 30, 60, 50) bounds,
        // so left is 20 and bottom is 50.
        assertEquals(50, image.getInt("bottom"));
        assertTrue(new File(doc, image.getString("fileName")).isFile());
        assertTrue(new File(doc, index.getJSONObject("pen").getString("fileName")).isFile());
        assertTrue(new File(doc, index.getJSONObject("brush").getString("fileName")).isFile());
        // The saved screen size equals the canvas size; the reopen test relies on it to scale to
        // another canvas.
        assertEquals(canvas.getWidth(), index.getJSONObject("screen").getInt("width"));
        assertEquals(canvas.getHeight(), index.getJSONObject("screen").getInt("height"));
        Bitmap thumb = BitmapFactory.decodeFile(new File(doc, "thumbnail.thumb").getPath());
        // The thumbnail's longer side is 48 pixels, whatever the canvas's shape.
        assertEquals(48, Math.max(thumb.getWidth(), thumb.getHeight()));

        click(R.id.menu_file_save_image_view);
        assertEquals(activity.getString(R.string.dialog_save_msg), shadowOf(dialog()).getMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        // A second save of the same document asks to overwrite. Negative cancels, so no progress
        // dialog opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        addImage(new Rect(0, 0, 10, 10));
        click(R.id.menu_file_save_image_view);
        press(AlertDialog.BUTTON_POSITIVE);
        waitForProgress();
        // Positive overwrites in place, so the index now lists both images.
        assertEquals(2, index(doc).getJSONArray("image").length());

        click(R.id.menu_file_save_image_view);
        press(AlertDialog.BUTTON_NEUTRAL);
        enter("copy");
        waitForProgress();
        assertArrayEquals(new String[] {"copy", "doc"}, names(base));
        // Neutral asks for a new name. Saving as copy adds a second folder holding the same two
        // images.
        assertEquals(2, index(new File(base, "copy")).getJSONArray("image").length());
    }

    @Test
    public void saveWritesEveryImageAndLayerToItsOwnFile() throws Exception {
        // Small images are written within one millisecond of each other.
        for(int i = 0; i < 3; i++) {
            // Three 8 by 8 images at x 0, 10 and 20.
            addImage(new Rect(i * 10, 0, i * 10 + 8, 8));
        }
        saveNew("many");

        JSONObject index = index(new File(base, "many"));
        Set<String> files = new HashSet<>();
        for(int i = 0; i < 3; i++) {
            files.add(index.getJSONArray("image").getJSONObject(i).getString("fileName"));
        }
        files.add(index.getJSONObject("pen").getString("fileName"));
        files.add(index.getJSONObject("brush").getString("fileName"));
        // Three images plus pen and brush must give five distinct names; any clash would shrink
        // the set.
        assertEquals(5, files.size());
    }

    @Test
    public void saveWithEmptyOrTakenNameCreatesNothing() {
        // A folder named taken exists before any save.
        assertTrue(new File(base, "taken").mkdir());

        click(R.id.menu_file_save_image_view);
        enter("");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // An empty name starts no save and creates nothing, so taken is still the only entry.
        assertArrayEquals(new String[] {"taken"}, names(base));

        click(R.id.menu_file_save_image_view);
        enter("taken");
        assertEquals("Error 299", title());
        // Naming the existing folder brings an error dialog and writes nothing into it.
        assertEquals(0, new File(base, "taken").list().length);
    }

    @Test
    public void saveShowsErrorAndWritesNoIndexWhenTheFolderIsGone() {
        saveNew("doc");
        File doc = new File(base, "doc");
        for(File file : doc.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(doc.delete());
        // The document and the base folder itself are removed, so the next save has nowhere to
        // write.
        assertTrue(base.delete());

        click(R.id.menu_file_save_image_view);
        // The app still remembers doc, so Save offers overwrite, and positive confirms it.
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> title().equals("Error 298"));
        // The error arrives from the finished save, and the document folder is not there
        // afterwards.
        assertFalse(doc.exists());
    }

    @Test
    public void openLoadsTheRestOfANoteWhoseLayerFileIsMissing() throws Exception {
        drawStroke();
        addImage(new Rect(50, 50, 80, 70));
        saveNew("doc");
        File doc = new File(base, "doc");
        // Only the pen layer file is deleted; index.txt still names it.
        assertTrue(new File(doc, index(doc).getJSONObject("pen").getString("fileName")).delete());
        // New clears the canvas, so only the loaded state shows afterwards.
        click(R.id.menu_file_new_image_view);

        pickAndLoad(openFolderScreen(), 0);
        waitForProgress();
        assertEquals(1, images().size());
        // The image still loads, and (10, 10) stays white because the stroke was in the deleted
        // pen file.
        assertEquals(Color.WHITE, pixel(10, 10));
    }

    @Test
    public void openRestoresStrokesAndImagesScaledToAnotherCanvasSize() {
        drawStroke();
        Rect saved = new Rect(100, 150, 140, 180);
        addImage(new Rect(60, 40, 90, 60));
        addImage(saved);
        float savedWidth = canvas.getWidth();
        float savedHeight = canvas.getHeight();
        saveNew("trip");
        // The activity is fully torn down before the qualifiers change, so the next start builds a
        // new one at the new size.
        controller.pause().stop().destroy();

        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        start();
        // The canvas width must really differ, or the scaling below would not be exercised.
        assertNotEquals(savedWidth, canvas.getWidth(), 0);
        assertEquals(Color.WHITE, pixel(10, 10));

        ListView list = openFolderScreen();
        assertEquals("trip", rowText(list, 0));
        pickAndLoad(list, 0);
        waitForProgress();

        assertEquals(Color.RED, pixel(10, 10));
        assertEquals(2, images().size());
        float fx = canvas.getWidth() / savedWidth;
        float fy = canvas.getHeight() / savedHeight;
        Rect expected = new Rect((int) (saved.left * fx), (int) (saved.top * fy),
                (int) (saved.right * fx), (int) (saved.bottom * fy));
        // Each edge is scaled by the width or height ratio and truncated to int. At ratios 1.5 and
        // 1.2, left 100 becomes 150 and top 150 becomes 180. Checking the second image also checks
        // that drawing order was kept.
        assertEquals(expected, images().get(1).getBounds());
    }

    @Test
    public void openSortsImagesBySavedIndex() throws Exception {
        File doc = new File(base, "sorted");
        assertTrue(doc.mkdir());
        writePng(new File(doc, "pen.png"), canvas.getWidth(), canvas.getHeight());
        writePng(new File(doc, "brush.png"), canvas.getWidth(), canvas.getHeight());
        JSONArray images = new JSONArray();
        // Files 0.png, 1.png and 2.png get saved indexes 2, 0 and 1 and sit at left 0, 20 and 40.
        int[] savedIndex = {2, 0, 1};
        for(int i = 0; i < 3; i++) {
            writePng(new File(doc, i + ".png"), 10, 10);
            images.put(new JSONObject().put("index", savedIndex[i]).put("fileName", i + ".png")
                    .put("left", i * 20).put("top", 0).put("right", i * 20 + 10).put("bottom", 10));
        }
        // The hand-written index has the keys a real save writes: image, pen, brush and screen.
        JSONObject index = new JSONObject().put("image", images)
                .put("pen", new JSONObject().put("fileName", "pen.png"))
                .put("brush", new JSONObject().put("fileName", "brush.png"))
                .put("screen", new JSONObject().put("width", canvas.getWidth())
                        .put("height", canvas.getHeight()));
        writeText(new File(doc, "index.txt"), index.toString());

        pickAndLoad(openFolderScreen(), 0);
        waitForProgress();

        List<Integer> lefts = new ArrayList<>();
        for(Widget item : images()) {
            lefts.add(item.getBounds().left);
        }
        // Sorted by index, the order is 1.png, 2.png, 0.png, so the lefts read 20, 40, 0 rather
        // than file order.
        assertEquals(Arrays.asList(20, 40, 0), lefts);
    }

    @Test
    public void openShowsErrorForBrokenOrMissingIndex() throws Exception {
        assertTrue(new File(base, "broken").mkdir());
        writeText(new File(base, "broken/index.txt"), "not json");
        // broken has an index.txt that is not JSON, and missing has no index at all. By name they
        // are rows 0 and 1.
        assertTrue(new File(base, "missing").mkdir());

        pickAndLoad(openFolderScreen(), 0);
        waitUntil(() -> title().equals("Error 224"));
        // The first error is dismissed before the folder screen is opened again.
        press(AlertDialog.BUTTON_POSITIVE);

        pickAndLoad(openFolderScreen(), 1);
        waitUntil(() -> title().equals("Error 226"));
    }

    @Test
    public void folderScreenListsHighlightsRenamesAndDeletes() {
        saveNew("with thumb");
        // The folder saved through the app has a thumbnail; bare is made empty, without one.
        assertTrue(new File(base, "bare").mkdir());

        ListView list = openFolderScreen();
        TextView title = activity.findViewById(R.id.screen_folder_list_title_textView);
        assertEquals(activity.getString(R.string.screen_folder_select_title),
                title.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("bare", rowText(list, 0));
        // Rows come in name order, so bare comes before "with thumb".
        assertEquals("with thumb", rowText(list, 1));
        Bitmap launcher = BitmapFactory.decodeResource(activity.getResources(),
                R.mipmap.ic_launcher);
        Bitmap thumb = BitmapFactory.decodeFile(base + "/with thumb/thumbnail.thumb");
        assertTrue(icon(list, 0).sameAs(launcher));
        // A folder without thumbnail.thumb shows the launcher icon; the other shows its own
        // thumbnail.
        assertTrue(icon(list, 1).sameAs(thumb));

        int select = activity.getColor(R.color.colorSelect);
        assertEquals(select, background(list, 0));
        shadowOf(list).performItemClick(1);
        assertEquals(Color.TRANSPARENT, background(list, 0));
        // Row 0 starts selected. Clicking row 1 moves the highlight and leaves row 0 transparent.
        assertEquals(select, background(list, 1));

        click(R.id.footer_folder_select_screen_rename_imageView);
        EditText edit = dialog().findViewById(R.id.dialog_text_input_editText);
        // Rename opens with the selected folder's name already filled in.
        assertEquals("with thumb", edit.getText().toString());
        enter("renamed");
        assertEquals("renamed", rowText(list, 1));
        // Both the list row and the folder on disk take the new name.
        assertArrayEquals(new String[] {"bare", "renamed"}, names(base));

        shadowOf(list).performItemClick(0);
        click(R.id.footer_folder_select_screen_delete_imageView);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("renamed", rowText(list, 0));
        // Deleting bare, row 0, after confirming leaves only renamed, in the list and on disk.
        assertArrayEquals(new String[] {"renamed"}, names(base));
    }

    private static Bitmap icon(ListView list, int position) {
        // The cast fails if the row's icon is not a BitmapDrawable.
        ImageView icon = row(list, position).findViewById(R.id.item_folder_list_icon_imageView);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    private static int background(ListView list, int position) {
        // The cast needs the row background to be a ColorDrawable, which holds for selected and
        // transparent rows here.
        return ((ColorDrawable) row(list, position).getBackground()).getColor();
    }

    @Test
    public void folderScreenShowsErrorWhenRenameOrDeleteFails() {
        assertTrue(new File(base, "a").mkdir());
        assertTrue(new File(base, "b").mkdir());
        ListView list = openFolderScreen();

        click(R.id.footer_folder_select_screen_rename_imageView);
        // Row 0, a, is selected by default. Renaming it to the existing name b fails with the
        // rename error, and both folders stay.
        enter("b");
        assertEquals(activity.getString(R.string.error_dialog_rename_file_error_msg),
                shadowOf(dialog()).getMessage().toString());
        assertArrayEquals(new String[] {"a", "b"}, names(base));
        press(AlertDialog.BUTTON_POSITIVE);

        // Gone from disk behind the list's back, with the empty thumbnail.thumb that Robolectric's
        // decodeFile leaves: the delete fails and the list catches up.
        File gone = new File(base, "a");
        for(File file : gone.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(gone.delete());
        click(R.id.footer_folder_select_screen_delete_imageView);
        // Delete is aimed at a, which is still selected in the list.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.error_dialog_delete_folder_error_msg),
                shadowOf(dialog()).getMessage().toString());
        // After the failed delete the list holds one row, b.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("b", rowText(list, 0));
    }

    @Test
    public void exportWritesPngThroughMediaStore() throws Exception {
        // The fake provider writes the export into this cache file, where the test can decode it.
        FakeMediaStore.file = new File(activity.getCacheDir(), "exported");
        // Registering under MediaStore.AUTHORITY sends the export's insert and open calls to the
        // fake.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        drawStroke();

        click(R.id.menu_file_export_image_view);
        waitForProgress();

        ContentValues row = FakeMediaStore.inserted;
        assertEquals("image/png", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The inserted row must say image/png and carry a .png display name.
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(FakeMediaStore.file.getPath());
        assertEquals(canvas.getWidth(), png.getWidth());
        // The written file is as wide as the canvas and shows the stroke's red at (10, 10).
        assertEquals(Color.RED, png.getPixel(10, 10));
    }

    @Test
    public void shareSendsPngThroughFileProvider() throws Exception {
        drawStroke();

        click(R.id.menu_file_share_image_view);
        // Share ends by starting an activity, so the test polls for that instead of a progress
        // dialog.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/png", intent.getType());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri must carry the app's FileProvider authority.
        assertEquals("net.jallanor.freenote.fileprovider", uri.getAuthority());
        File[] shared = new File(activity.getCacheDir(), "temp").listFiles();
        assertEquals(1, shared.length);
        // Exactly one file sits in the cache's temp folder, and the shared Uri points at it.
        assertTrue(uri.getPath().endsWith(shared[0].getName()));
        // Opening the Uri through the content resolver reads the PNG back by way of the provider.
        Bitmap png = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
        assertEquals(Color.RED, png.getPixel(10, 10));
    }
}
