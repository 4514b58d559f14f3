/*
 * Drives the file menu of a drawing canvas: bindViews wires five buttons that start a new note,
 * open a saved folder, save, export a PNG to the gallery or share one. Loading, saving, export and
 * share each run on a new thread and bracket their work with showProgress, which posts to the UI
 * thread to swap a single spinner dialog. A saved note is a folder holding index.txt, a JSON
 * object with image, brush, pen and screen sections, next to the files the canvas writes and a
 * thumbnail. saveToFolder writes that index and loadFolder reads it back, rescaling image bounds
 * to the current canvas size. currentFolder links the two, and bindViews must run before anything
 * else because it fills the base-class fields and storage.
 */
package app.menu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import log.Logger;
import app.util.NameGenerator;
import app.util.TextFiles;
import item.NoteItem;
import note.NoteData;
import app.storage.FolderStorage;
import app.folder.Folder;
import app.folder.LocalFolder;
import app.folder.CreateFolderCallback;
import app.result.FolderResult;
import app.args.ScreenArgs;
import app.mode.ScreenMode;
import app.dialog.NameInputDialog;
import net.jallanor.freenote.R;
import net.jallanor.freenote.view.FreeNoteView;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.NoOpClickListener;
import net.jallanor.util.dialog.ProgressDialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileMenu extends MenuBase {
    /**
     * Passed to the canvas on every load; set only by bindViews.
     */
    private NoteItem.ItemCallback loadListener;
    /**
     * Used only to open the folder picker under request 100, whose answer comes back through
     * handleResult.
     */
    private InfoPage screen;
    /**
     * Supplies the base path under which new note folders are created.
     */
    private FolderStorage storage;
    /**
     * Null for a fresh note; set by loading or saving and cleared by newDocument. While it is
     * non-null, saveDocument offers overwrite instead of going straight to naming.
     */
    private Folder currentFolder;

    // 進捗表示に使用
    private ProgressDialogHelper progressDialog;

    /**
     * Adds a PNG row to the primary external Images collection, then writes the canvas PNG through
     * a "w" file descriptor. On an I/O exception the row is deleted again and error 297 is shown;
     * the inserted Uri is returned either way.
     */
    private Uri insertPngToMediaStore(String fname) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fname);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

        // VOLUME_EXTERNAL_PRIMARY exists from API 29, which matches the Q check in exportImage
        // that is the only caller.
        final Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        final ContentResolver resolver = getActivity().getContentResolver();
        // The row exists before any bytes do; its Uri is then opened for writing.
        final Uri item = resolver.insert(collection, values);
        // The stream is closed before the descriptor it wraps, on error too.
        try (final ParcelFileDescriptor pfd = resolver.openFileDescriptor(item,"w");
             final FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor())) {
            getCanvas().writePng(fos);
        } catch (IOException e) {
            e.printStackTrace();
            // Removing the row keeps an empty entry from staying in the Images collection after a
            // failed write.
            resolver.delete(item, null, null);
            getCallback().showError(297, R.string.error_dialog_export_error_msg);
        }
        return item;
    }

    /**
     * Saves the canvas as a PNG named by NameGenerator, off the UI thread. On Q and later it goes
     * through MediaStore, earlier straight to a file path; the spinner opened here is closed by
     * the same worker when the write returns.
     */
    private void exportImage()
    {
        showProgress(true, R.string.progress_export_title, R.string.progress_export_msg);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NameGenerator gen = new NameGenerator();
                final String fname = gen.generate() + ".png";
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
                {
                    insertPngToMediaStore(fname);
                } else{
                    // Before Q the PNG is written by path into the Pictures folder at the root of
                    // external storage.
                    final String folder = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES;
                    getCanvas().saveAsPng(folder, fname);
                }
                // Called from the worker; showProgress posts the dismissal to the UI thread.
                showProgress(false, R.string.progress_export_title, R.string.progress_export_msg);
            }
        }).start();
    }

    /**
     * Forgetting the folder makes the next save ask for a new name instead of offering overwrite.
     */
    private void newDocument()
    {
        currentFolder = null;
        getCanvas().clearAll();
    }

    /**
     * The picker runs in SELECT_FOLDER mode, and the chosen folder returns to handleResult under
     * request 100, which loads it.
     */
    private void openFolder()
    {
        screen.navigateWithResult(10,
                new ScreenArgs(ScreenMode.SELECT_FOLDER, false),
                100);
    }

    /**
     * Reads index.txt on a worker thread, builds a NoteData and hands it to the canvas. Each
     * section is parsed in its own try, so a missing screen, pen, brush or image entry is logged
     * and skipped while the rest still loads. Only a top-level parse failure ends the load with
     * error 224; any other exception ends it with error 226.
     */
    private void loadFolder(final Folder folder)
    {
        showProgress(true, R.string.progress_load_title, R.string.progress_load_msg);
        new Thread(new Runnable() {
            @Override
            public void run() {
                TextFiles text = new TextFiles(getActivity());
                // Set before reading, so currentFolder points at this folder even if its index
                // then fails to parse.
                currentFolder = folder;
                String path = currentFolder.getPath();
                // The same name saveToFolder writes.
                String indexFname = path + File.separator + "index.txt";
                String json = text.readText(indexFname, "UTF-8");

                try {
                    NoteData ds = new NoteData();
                    // Text that is not a JSON object throws here and goes to the outer catch with
                    // error 224.
                    JSONObject obj = new JSONObject(json);
                    PointF screenBase = getCanvas().getCanvasSize();
                    try {
                        JSONObject screen = obj.getJSONObject("screen");
                        screenBase = getCanvas().getCanvasSize();
                        // Each axis gets the ratio of current canvas size to saved size, e.g.
                        // saved width 1080 on a 720-wide canvas gives 0.667.
                        screenBase.x = screenBase.x / screen.getInt("width");
                        screenBase.y = screenBase.y / screen.getInt("height");
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject pen = obj.getJSONObject("pen");
                        // A missing pen or brush section leaves that NoteData field at its
                        // starting value.
                        ds.penFile = pen.getString("fileName");
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject brush = obj.getJSONObject("brush");
                        ds.brushFile = brush.getString("fileName");
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Images are gathered first, then ordered by their stored index before
                        // they go into NoteData.
                        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
                        JSONArray a = obj.getJSONArray("image");
                        for(int i = 0; i < a.length(); i++) {
                            JSONObject item = a.getJSONObject(i);
                            ImageItem img = new ImageItem();
                            img.fileName = item.getString("fileName");
                            Rect r = new Rect();
                            // Top and bottom scale by the height ratio, left and right by the
                            // width ratio. The int cast truncates, e.g. 100 × 0.667 = 66.7 gives
                            // 66.
                            r.top = (int)(item.getInt("top") * screenBase.y);
                            r.right = (int)(item.getInt("right") * screenBase.x);
                            r.bottom = (int)(item.getInt("bottom") * screenBase.y);
                            r.left = (int)(item.getInt("left") * screenBase.x);
                            img.bounds = r;
                            img.index = item.getInt("index");
                            images.add(img);
                        }

                        // 昇順に並べる。
                        // リストに途中に挿入するようにする。
                        ArrayList<ImageItem> sorted = new ArrayList<>();
                        // Insertion sort on index: each image goes before the first entry with a
                        // larger index, so equal indexes keep file order. Example: 2, 0, 2', 1
                        // builds [2], [0,2], [0,2,2'], then [0,1,2,2'].
                        for(int i = 0; i < images.size(); i++) {
                            ImageItem image = images.get(i);
                            int n = 0;
                            for(n = 0; n < sorted.size(); n++) {
                                if(sorted.get(n).index > image.index) {
                                    break;
                                }
                            }
                            if(n == sorted.size()) {
                                sorted.add(image);
                            } else {
                                sorted.add(n, image);
                            }
                        }

                        // imageFiles and imageBounds are filled in step, so position i in one
                        // matches position i in the other.
                        for(int i = 0; i < sorted.size(); i++) {
                            ds.imageFiles.add(sorted.get(i).fileName);
                            ds.imageBounds.add(sorted.get(i).bounds);
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }

                    // The canvas gets the folder path together with the file names and bounds
                    // gathered above.
                    getCanvas().loadNote(path, ds, loadListener);
                    // There is no finally block, so each of the three exits from the outer try
                    // closes the spinner itself.
                    showProgress(false, R.string.progress_load_title, R.string.progress_load_msg);
                } catch(JSONException e) {
                    e.printStackTrace();
                    showProgress(false, R.string.progress_load_title, R.string.progress_load_msg);
                    getCallback().showError(224, R.string.error_dialog_read_file_error_msg);
                } catch(Exception e) {
                    e.printStackTrace();
                    showProgress(false, R.string.progress_load_title, R.string.progress_load_msg);
                    getCallback().showError(226, R.string.error_dialog_read_file_error_msg);
                }
            }
        }).start();
    }

    /**
     * With a current folder, a three-button dialog offers overwrite, cancel or save under a new
     * name; without one, naming starts at once.
     */
    private void saveDocument()
    {
        // 上書き保存とファイル名指定保存がある。
        final AlertDialogHelper dialog = new AlertDialogHelper(getActivity());
        if(this.currentFolder != null) {
            dialog.showThreeButtonDialog(
                    R.string.dialog_save_title, R.string.dialog_save_msg,
                    R.string.dialog_save_override_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveToFolder(currentFolder);
                        }
                    },
                    R.string.common_cancel, new NoOpClickListener(),
                    R.string.dialog_save_as_name_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveAsNewFolder();
                        }
                    }
            );
            dialog.show();
        } else {
            saveAsNewFolder();
        }
    }

    /**
     * Asks for a name, creates that subfolder under the storage base path and saves into it. A
     * failed create shows error 299.
     */
    private void saveAsNewFolder() {
        String path = this.storage.getBasePath();
        final Folder folder = new LocalFolder(getActivity(), path);
        NameInputDialog nameInputDlg = new NameInputDialog(getActivity());
        nameInputDlg.show(R.string.dialog_save_title, null, new NameInputDialog.OnNameConfirmed() {
            @Override
            public void onConfirm(String name) {
                // An empty name is ignored: nothing is created and nothing is saved.
                if(name.length() > 0) {
                    folder.createSubFolder(name, new CreateFolderCallback() {
                        @Override
                        public void onError(Folder parent) {
                            getCallback().showError(299, R.string.error_dialog_create_folder_error_msg);
                        }

                        @Override
                        public void onCreated(Folder parent, Folder lastCreated) {
                            // lastCreated is the folder just made; saving into it also makes it
                            // currentFolder.
                            saveToFolder(lastCreated);
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes index.txt with the image, brush, pen and screen sections, then the thumbnail, on a
     * worker thread; a layer or image that can't be written shows error 298 and no index.
     * currentFolder is set here on the calling thread, so a save started right after already
     * offers overwrite.
     */
    private void saveToFolder(final Folder folder) {
        showProgress(true, R.string.progress_save_title, R.string.progress_save_msg);
        this.currentFolder = folder; // このフォルダを現在のフォルダにしておく。
        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = folder.getPath();
                currentFolder = new LocalFolder(getActivity(), path); // 保存先パスから現在のフォルダを作り直す
                File file = new File(path); // ファイルとしての扱いに変える。
                // mkdir creates only the last path level, so it covers a missing note folder but
                // not a missing parent.
                if(!file.exists()) {
                    file.mkdir();
                }

                // The returned lists drive the image section below. On null the worker stops
                // before index.txt and thumbnail.thumb, so an index already in the folder is left
                // as it was.
                NoteData ds = getCanvas().saveNote(path);
                if(ds == null) {
                    showProgress(false, R.string.progress_save_title, R.string.progress_save_msg);
                    getCallback().showError(298, R.string.error_dialog_write_file_error_msg);
                    return;
                }
                JSONObject data = new JSONObject();
                try {
                    JSONArray a = new JSONArray();
                    // index is the list position, so a saved file holds indexes 0..n-1 in order
                    // and loadFolder's sort keeps that order. imageFiles and imageBounds are read
                    // with the same i, so they must be the same length.
                    for(int i = 0; i < ds.imageFiles.size(); i++) {
                        JSONObject obj = new JSONObject();
                        obj.put("index", i);
                        Rect r = ds.imageBounds.get(i);
                        obj.put("top", r.top);
                        obj.put("right", r.right);
                        obj.put("bottom", r.bottom);
                        obj.put("left", r.left);
                        obj.put("fileName", ds.imageFiles.get(i));
                        a.put(obj);
                    }
                    data.put("image", a);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("fileName", ds.brushFile);
                    data.put("brush", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("fileName", ds.penFile);
                    data.put("pen", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject obj = new JSONObject();
                    PointF base = getCanvas().getCanvasSize();
                    // Sizes are stored as whole pixels. loadFolder divides the canvas size at load
                    // time by them to scale the bounds.
                    obj.put("width", (int)base.x);
                    obj.put("height", (int)base.y);
                    data.put("screen", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A section whose put failed is simply absent, and loadFolder skips absent
                // sections as well.
                final String json = data.toString();
                TextFiles text = new TextFiles(getActivity());
                text.writeText(path + File.separator + "index.txt", json);

                // The folder icon is decoded only to take its width and height as the thumbnail
                // size. thumbnail.thumb is the name FolderSelectScreen decodes for its list rows.
                Resources r = getActivity().getResources();
                Bitmap folderBmp = BitmapFactory.decodeResource(r, R.mipmap.folder);
                getCanvas().saveScaled(path, "thumbnail.thumb", folderBmp.getWidth(), folderBmp.getHeight());
                showProgress(false, R.string.progress_save_title, R.string.progress_save_msg);
            }
        });
        saveThread.start();
    }

    /**
     * Writes the canvas to a PNG and offers it to other apps with an ACTION_SEND intent carrying a
     * FileProvider content Uri. On Q and later the file goes to a temp folder in the app cache,
     * earlier to the public Pictures folder.
     */
    private void shareImage()
    {
        showProgress(true, R.string.progress_export_title, R.string.progress_export_msg);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NameGenerator gen = new NameGenerator();
                final String fname = gen.generate() + ".png";
                final String path;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // キャッシュフォルダ
                    path = getActivity().getCacheDir() + File.separator + "temp";
                    File file = new File(path);
                    if(!file.exists()) {
                        // The mkdirs result is only logged. saveAsPng runs even if the directory
                        // could not be made.
                        boolean success = file.mkdirs();
                        Logger.info("doShare mkdirs=" + success);
                    }
                } else {
                    path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES;
                }

                getCanvas().saveAsPng(path, fname);
                File file = new File(path + File.separator + fname);


                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths, so both the cache temp folder and the Pictures folder must be
                // covered for this authority.
                Uri contentUri = FileProvider.getUriForFile(
                        getActivity(),
                        "net.jallanor.freenote.fileprovider",
                        file);

                showProgress(false, R.string.progress_export_title, R.string.progress_export_msg);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/png");
                // The receiving app reads the PNG through this content Uri, not by file path.
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                getActivity().startActivity(intent);
            }
        }).start();
    }

    /**
     * Must run once before the menu is used. It stores the activity, root view, canvas and
     * callback in the base class, creates the folder storage and binds each of the five buttons to
     * one action; rootView must contain every menu_file image view looked up here.
     */
    public void bindViews(
            Activity activity,
            InfoPage screen,
            View rootView,
            FreeNoteView canvas,
            MenuCallback callback,
            NoteItem.ItemCallback loadListener)
    {
        super.setup(activity, rootView, canvas, callback);
        this.storage = new FolderStorage(getActivity());
        this.loadListener = loadListener;
        this.screen = screen;

        // 新規
        ImageView newButton = rootView.findViewById(R.id.menu_file_new_image_view);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newDocument();
            }
        });

        // 開く
        ImageView openButton = rootView.findViewById(R.id.menu_file_open_image_view);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFolder();
            }
        });

        // 保存
        ImageView saveButton = rootView.findViewById(R.id.menu_file_save_image_view);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDocument();
            }
        });

        // エクスポート
        ImageView exportButton = rootView.findViewById(R.id.menu_file_export_image_view);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportImage();
            }
        });

        // 共有
        ImageView shareButton = rootView.findViewById(R.id.menu_file_share_image_view);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });
    }

    /**
     * Handles only request 100, the picker opened by openFolder: it starts loading the chosen
     * folder and returns true. Any other ID returns false for other handlers, and for 100 the
     * result must be a FolderResult or the cast throws.
     */
    public boolean handleResult(int requestID, Object result)
    {
        boolean handled = false;

        switch(requestID) {
            case 100:
                FolderResult folderResult = (FolderResult)result;
                Folder folder = folderResult.getFolder();
                loadFolder(folder);
                handled = true;
                break;
        }

        return handled;
    }

    /**
     * Callable from any thread, because all work is posted to the UI thread. Opening always
     * replaces a dialog still showing, and closing when none is open just leaves the field null.
     */
    public void showProgress(final boolean open, final int titleID, final int messageID)
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(open) {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    progressDialog = new ProgressDialogHelper(getActivity());
                    String title = getActivity().getString(titleID);
                    String message = getActivity().getString(messageID);
                    progressDialog.createSpinnerDialog(title, message);
                    progressDialog.show();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * One image entry from index.txt during loading: its scaled bounds, its file name and the
     * index used to order it.
     */
    class ImageItem
    {
        public Rect bounds;
        public String fileName;
        public int index;
    }
}
