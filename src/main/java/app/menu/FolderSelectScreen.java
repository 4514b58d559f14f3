/*
 * Lists the note folders directly under the storage base path, sorted by name and shown with each
 * folder's thumbnail, and lets the user pick one. Footer buttons delete or rename the selected
 * folder or return it. Each folder operation marks the screen busy, and its callback reloads the
 * whole list on the UI thread whether it succeeded or failed. Done finishes the screen with a
 * FolderResult carrying the request mode and the chosen folder; onCreate must have set storage and
 * the request first.
 */
package app.menu;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import log.Logger;
import net.jallanor.freenote.R;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.NoOpClickListener;
import app.dialog.RenameDialog;
import app.args.ScreenArgs;
import app.folder.Folder;
import app.folder.FolderCallback;
import app.folder.LocalFolder;
import app.result.FolderResult;
import app.storage.FolderStorage;

public class FolderSelectScreen extends FolderListScreen {
    /**
     * Uses String.compareTo, so the order is by UTF-16 code unit and case-sensitive: "B" (66)
     * sorts before "a" (97).
     */
    public class NameComparator implements Comparator<Folder> {
        @Override
        public int compare(Folder o1, Folder o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }

    //----------------------------------
    // 以下ファイル一覧を上書き
    //----------------------------------

    /**
     * サムネイルの幅
     */
    private int thumbWidth = 10;
    /**
     * Set true in onCreate when the request mode is SELECT_FOLDER.
     */
    private boolean selectFolderMode = false;
    /**
     * The ScreenArgs given to onCreate; getTitle and the done button read its mode.
     */
    private ScreenArgs request;
    private FolderStorage storage;
    private TextView doneButton;

    // 選択色
    private int selectedColor = Color.TRANSPARENT;

    /**
     * Builds one FolderItem for each entry in the base directory, with ids 0..n-1 in name order.
     * listFiles returns null when the path is missing or not a directory, and that gives an empty
     * list.
     */
    private ArrayList<ListItem> loadFolders() {
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        //　サブフォルダ       Folders
        String path = this.storage.getBasePath();
        File[] subFolders = new File(path).listFiles();
        if(subFolders != null) {
            ArrayList<Folder> folders = new ArrayList<Folder>();
            for(int i = 0; i < subFolders.length; i++) {
                Folder folder = new LocalFolder(getHost(), subFolders[i].getAbsolutePath());
                folders.add(folder);
            }

            Collections.sort(folders, new NameComparator());

            for(int i = 0; i < folders.size(); i++) {
                Folder folder = folders.get(i);
                // decodeFile returns null for a missing file or one that is not an image, which
                // triggers the fallback below.
                Bitmap thumbnail = BitmapFactory.decodeFile(folder.getPath() + File.separator + "thumbnail.thumb");
                // サムネイルがない場合デフォルトを使う
                if(thumbnail == null) {
                    thumbnail = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }
                // Level 0 and no parent, so the list is flat.
                items.add(new FolderItem(i, thumbnail, folder.getName(), null, folder, 0, null));
            }
        }
        return items;
    }

    /**
     * Posted to the UI thread so that folder callbacks can call it from any thread.
     */
    private void showError(final int title, final int message) {
        this.getHost().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogHelper dialog = new AlertDialogHelper(getHost());
                dialog.showSimpleDialog(title, message, R.string.common_ok, new NoOpClickListener());
                dialog.show();
            }
        });
    }

    /**
     * Replaces the list contents in place on the UI thread, redraws and clears busy. A selection
     * past the new end resets to 0; e.g. index 4 after a delete leaves 4 items.
     */
    private void reloadFolders() {
        getHost().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ListItem> items = getItems();
                items.clear();
                items.addAll(loadFolders());
                if (getSelectedIndex() >= items.size()) {
                    setSelectedIndex(0);
                }
                refreshList();
                setBusy(false);
            }
        });
    }

    @Override
    protected int getSelectionColor() {
        return this.selectedColor;
    }

    /**
     * Selection is always on, so delete, rename and done all act on getSelectedItem.
     */
    @Override
    protected boolean allowsSelection() {
        return true;
    }

    /**
     * Stores the tapped index and redraws so the selection color moves to that row.
     */
    @Override
    public void onItemSelected(int itemIndex, ListItem item) {
        setSelectedIndex(itemIndex);
        this.refreshList();
    }

    private ImageView newFolderButton;
    private ImageView deleteButton;
    private ImageView renameButton;
    @Override
    public View createFooter(LayoutInflater inflater) {
        View footerView = inflater.inflate(R.layout.footer_folder_select_screen, null);

        newFolderButton =  footerView.findViewById(R.id.footer_folder_select_screen_new_folder_imageView);
        // The new-folder button is hidden and gets no listener on this screen.
        newFolderButton.setVisibility(View.GONE);

        deleteButton = footerView.findViewById(R.id.footer_folder_select_screen_delete_imageView);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 削除処理
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getHost());
                // Only OK deletes; cancel does nothing.
                alertDialogHelper.showTwoButtonDialog(R.string.dialog_delete_title, R.string.dialog_delete_msg, R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setBusy(true);
                        // The item is read when OK is pressed, not when the delete button was
                        // tapped.
                        FolderItem item = (FolderItem)getSelectedItem();
                        Folder folder = item.getFolder();
                        folder.delete(new FolderCallback() {
                            @Override
                            public void onError(Folder folder) {
                                // Busy is cleared inside reloadFolders on both the error path and
                                // the success path.
                                reloadFolders();
                                showError(R.string.error_dialog_title, R.string.error_dialog_delete_folder_error_msg);
                            }

                            @Override
                            public void onSuccess(Folder folder) {
                                reloadFolders();
                            }
                        });
                    }
                }, R.string.common_cancel, new NoOpClickListener());
                alertDialogHelper.show();
            }
        });

        renameButton = footerView.findViewById(R.id.footer_folder_select_screen_rename_imageView);
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 選択項目を取得
                FolderItem selectedItem = (FolderItem)getSelectedItem();
                final Folder folder =  selectedItem.getFolder();
                RenameDialog renameDialog = new RenameDialog(getHost());
                renameDialog.show(new RenameDialog.OnRenameConfirmed() {
                    @Override
                    public void onConfirm(String newName) {
                        setBusy(true);
                        folder.rename(newName, new FolderCallback() {
                            @Override
                            public void onError(Folder folder) {
                                reloadFolders();
                                showError(R.string.error_dialog_title, R.string.error_dialog_rename_file_error_msg);
                            }

                            @Override
                            public void onSuccess(Folder folder) {
                                reloadFolders();
                            }
                        });
                    }
                }, folder.getName());
            }
        });

        doneButton = footerView.findViewById(R.id.footer_folder_select_screen_done_textView);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 選択フォルダを戻す
                ListItem item = getSelectedItem();
                if (item instanceof FolderItem) {
                    FolderItem folderItem = (FolderItem) item;
                    Folder folder = folderItem.getFolder();
                    finishWithResult(new FolderResult(FolderSelectScreen.this, request.getMode(), folder));
                }else{
                    Logger.error("クラス未定はおかしい");
                }
            }
        });

        return footerView;
    }

    /**
     * Appends to the list it is given rather than replacing its contents.
     */
    @Override
    public void loadItems(ArrayList<ListItem> items) {
        items.addAll(loadFolders());
    }

    /**
     * Only SELECT_FOLDER maps to a title string.
     */
    @Override
    public String getTitle() {
        int resID = 0;
        switch(this.request.getMode()) {
            case SELECT_FOLDER:
                resID = R.string.screen_folder_select_title;
                break;
        }
        return getString(resID);
    }

    /**
     * Overridden so callers on any thread can toggle busy; the base version then runs on the UI
     * thread.
     */
    @Override
    protected void setBusy(final boolean busy) {
        getHost().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FolderSelectScreen.super.setBusy(busy);
            }
        });
    }

    /**
     * Sets up storage, the thumbnail width as half the folder icon's width (a 96 px icon gives 48)
     * and the selection color, then keeps the ScreenArgs. Any other argument is only logged, which
     * leaves request null.
     */
    @Override
    public void onCreate(Object arg) {
        super.onCreate(arg);
        // フォルダデフォルト
        Bitmap folderBase = BitmapFactory.decodeResource(getHost().getResources(), R.mipmap.folder);
        this.storage = new FolderStorage(getHost());
        this.thumbWidth = folderBase.getWidth() / 2;
        this.selectedColor = getColor(R.color.colorSelect);
        if (arg != null && arg instanceof ScreenArgs) {
            this.request = (ScreenArgs) arg;

            // モードの判定
            switch(request.getMode()) {
                case SELECT_FOLDER:
                    selectFolderMode = true;
                    break;
            }
        }else{
            Logger.error("引数不正");
        }
    }

    /**
     * A list row that carries the Folder it stands for; the delete, rename and done buttons read
     * it back.
     */
    protected class FolderItem extends FolderListScreen.ListItem {
        private FolderItem parent;
        private ArrayList<FolderItem> children;
        private Folder folder;
        private boolean expanded = false;

        public FolderItem(
                int id,
                Bitmap icon,
                String text,
                Object tag,
                Folder folder,
                int level,
                FolderItem parent)
        {
            super(id, icon, true, text, null, tag);
            children = new ArrayList<FolderItem>();
            this.folder = folder;
            this.parent = parent;
            setLevel(level);
        }

        public Folder getFolder() {
            return folder;
        }
    }
}
