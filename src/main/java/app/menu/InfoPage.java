/*
 * Drives the drawing screen: onCreateView looks up the canvas, colour swatch and three bars, hands
 * them to the file and tool menus, and connects the mode, draw-type, colour and stroke controls to
 * the canvas. setMode keeps the canvas's edit mode and the visible bar matched, so only one bar
 * shows. Results and picked images come back through onResult and onImageChosen, menu errors
 * through showError, and touches on inserted images through onItemTouched, because the screen
 * passes itself as their callback.
 */
package app.menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import java.io.IOException;
import java.io.InputStream;

import app.screen.Screen;
import item.NoteItem;
import log.Logger;
import net.jallanor.freenote.R;
import net.jallanor.freenote.view.ColorView;
import net.jallanor.freenote.view.FreeNoteView;
import net.jallanor.freenote.view.FreeNoteView.DrawType;
import net.jallanor.freenote.view.FreeNoteView.EditMode;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.ColorPickerDialog;
import net.jallanor.util.dialog.NoOpClickListener;

/**
 * Screen 3, the drawing screen: the canvas with its FILE, EDIT and TOOL bars and the switch
 * between them. In TOOL mode a touched image item is moved, raised, lowered or deleted by
 * ToolMenu's current tool.
 */
public class InfoPage extends Screen implements MenuCallback, NoteItem.ItemCallback {
    private final FileMenu fileMenu = new FileMenu();
    private final ToolMenu toolMenu = new ToolMenu();
    private FreeNoteView canvas;
    private ColorView colorView;
    private View fileBar;
    private View editBar;
    private View toolBar;

    /**
     * Change the mode here rather than through canvas.setMode alone, so the bars follow the
     * canvas.
     */
    private void setMode(EditMode mode) {
        canvas.setMode(mode);
        fileBar.setVisibility(mode == EditMode.FILE ? View.VISIBLE : View.GONE);
        editBar.setVisibility(mode == EditMode.EDIT ? View.VISIBLE : View.GONE);
        toolBar.setVisibility(mode == EditMode.TOOL ? View.VISIBLE : View.GONE);
    }

    /**
     * Wraps a Runnable as the click handler of the view with this id inside root.
     */
    private void onClick(View root, int id, final Runnable action) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action.run();
            }
        });
    }

    private void pickColor() {
        // The picker opens on the swatch's current colour, which matches the colour the canvas is
        // drawing with.
        new ColorPickerDialog(getHost(), colorView.getRectColor(), new ColorPickerDialog.ColorPickerCallback() {
            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }

            @Override
            public void onColorSelected(ColorPickerDialog dialog, int color) {
                // Canvas and swatch are set together so they stay matched, and invalidate redraws
                // the swatch; cancelling leaves both unchanged.
                canvas.setColor(color);
                colorView.setRectColor(color);
                colorView.invalidate();
            }
        }).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        super.onCreateView(inflater);
        View root = inflater.inflate(R.layout.info_page, null);
        canvas = root.findViewById(R.id.info_page_canvas);
        colorView = root.findViewById(R.id.info_page_color_view);
        fileBar = root.findViewById(R.id.info_page_file_bar);
        editBar = root.findViewById(R.id.info_page_edit_bar);
        toolBar = root.findViewById(R.id.info_page_tool_bar);

        // Runs after every view lookup above, because the menus receive the root and the canvas.
        fileMenu.bindViews(getHost(), this, root, canvas, this, this);
        toolMenu.setup(getHost(), root, canvas, this, this);

        onClick(root, R.id.info_page_mode_file, () -> setMode(EditMode.FILE));
        onClick(root, R.id.info_page_mode_edit, () -> setMode(EditMode.EDIT));
        onClick(root, R.id.info_page_mode_tool, () -> setMode(EditMode.TOOL));
        onClick(root, R.id.info_page_pen, () -> canvas.setDrawType(DrawType.Pen));
        onClick(root, R.id.info_page_brush, () -> canvas.setDrawType(DrawType.Brush));
        onClick(root, R.id.info_page_eraser, () -> canvas.setDrawType(DrawType.Erase));
        onClick(root, R.id.info_page_color_view, this::pickColor);

        SeekBar stroke = root.findViewById(R.id.info_page_stroke);
        stroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps to at least 1, so a progress of 0 still draws a stroke 1 wide.
                canvas.setStroke(Math.max(1, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The tools start with red, so the colour view does too.
        colorView.setRectColor(Color.RED);
        setMode(EditMode.EDIT);
        return root;
    }

    @Override
    public void onResult(int requestCode, Object result) {
        super.onResult(requestCode, result);
        // The file menu gets every result after the base class has handled it.
        fileMenu.handleResult(requestCode, result);
    }

    @Override
    protected void onImageChosen(boolean ok, Uri uri) {
        // A cancelled or failed pick leaves the canvas unchanged.
        if (!ok) {
            return;
        }
        // try-with-resources closes the stream; a missing uri surfaces as an IOException, which is
        // only logged.
        try (InputStream in = getHost().getContentResolver().openInputStream(uri)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode, so such a file is skipped
            // silently; passing this sends touches on the new item to onItemTouched.
            if (image != null) {
                canvas.insertImage(image, this);
            }
        } catch (IOException e) {
            Logger.error("onImageChosen " + e);
        }
    }

    /**
     * Shows the error with its code in the title; safe from worker threads.
     */
    @Override
    public void showError(final int code, final int messageId) {
        getHost().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogHelper helper = new AlertDialogHelper(getHost());
                // The code is formatted into the title string, and the message id is resolved to
                // its text.
                helper.createMessageDialog(getHost().getString(R.string.error_dialog_code_title, code),
                        getString(messageId), getString(R.string.common_ok), new NoOpClickListener(),
                        null, null, null, null);
                helper.show();
            }
        });
    }

    @Override
    public boolean onItemTouched(NoteItem item) {
        // UP and DOWN shift the item one place by passing +1 or -1, and DELETE removes it, each
        // then returning false; any other tool returns true and leaves the item alone here.
        switch (toolMenu.getTool()) {
            case UP:
                canvas.moveItemBy(item, 1);
                return false;
            case DOWN:
                canvas.moveItemBy(item, -1);
                return false;
            case DELETE:
                canvas.removeItem(item);
                return false;
            default:
                return true;
        }
    }
}
