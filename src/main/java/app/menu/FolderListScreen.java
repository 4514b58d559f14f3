/*
 * Base for list screens: onCreateView builds the title, footer and list, asks the subclass to fill
 * the shared items list once, and binds an adapter that renders straight from that list. After
 * that, subclasses change rows through getItems, move the highlight with setSelectedIndex and call
 * refreshList to redraw; setBusy shows a progress view and blocks row taps while work runs.
 * refreshList and setBusy depend on views made in onCreateView, so they can be used only after it.
 */
package app.menu;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.screen.Screen;
import net.jallanor.freenote.R;

/**
 * Screen with a title, a list of icon and text rows and a footer from the subclass. A tap on an
 * enabled row goes to onItemSelected unless the screen is busy.
 */
public abstract class FolderListScreen extends Screen {
    /**
     * Indent step in dp; getView scales it to pixels for every row.
     */
    private static final int INDENT_DP = 8;

    private final ArrayList<ListItem> items = new ArrayList<ListItem>();
    /**
     * Starts at 0, so the first row is highlighted as soon as the subclass allows selection.
     */
    private int selectedIndex = 0;
    /**
     * The click listener reads this; while it is true, taps are dropped, not queued.
     */
    private boolean busy = false;
    private ItemAdapter adapter;
    private View busyView;

    /**
     * One row. A disabled row is dimmed and takes no taps; the sub text shows under the text when
     * there is one, and each level indents the row one step.
     */
    public static class ListItem {
        private final int id;
        private final Bitmap icon;
        private final boolean enabled;
        private final String text;
        private final String subText;
        private final Object tag;
        /**
         * Nesting depth; getView pads the row by one step for each level plus one, so level 0
         * still gets one step.
         */
        private int level = 0;

        public ListItem(
                int id,
                Bitmap icon,
                boolean enabled,
                String text,
                String subText,
                Object tag)
        {
            this.id = id;
            this.icon = icon;
            this.enabled = enabled;
            this.text = text;
            this.subText = subText;
            this.tag = tag;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    private class ItemAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public boolean isEnabled(int position) {
            // When this is false, ListView ignores taps on the row, so onItemSelected never sees a
            // disabled row.
            return items.get(position).enabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every property below is set on each call, so a recycled row keeps nothing from the
            // item it showed before.
            View row = convertView;
            if(row == null) {
                row = inflater.inflate(R.layout.item_folder_list, parent, false);
            }
            ListItem item = items.get(position);
            ImageView icon = row.findViewById(R.id.item_folder_list_icon_imageView);
            TextView text = row.findViewById(R.id.item_folder_list_text_textView);
            TextView subText = row.findViewById(R.id.item_folder_list_sub_textView);
            icon.setImageBitmap(item.icon);
            text.setText(item.text);
            subText.setText(item.subText);
            subText.setVisibility(item.subText != null ? View.VISIBLE : View.GONE);

            // E.g. a density of 2.0 gives a 16 px step, so level 2 gets 48 px of start padding;
            // the top, end and bottom padding are kept from the row.
            int indent = (int) (INDENT_DP * getResources().getDisplayMetrics().density);
            row.setPaddingRelative(indent * (item.level + 1), row.getPaddingTop(),
                    row.getPaddingEnd(), row.getPaddingBottom());
            row.setAlpha(item.enabled ? 1.0f : 0.5f);
            // The highlight is drawn only when the subclass allows selection; otherwise
            // selectedIndex is kept but not shown.
            boolean selected = allowsSelection() && position == selectedIndex;
            row.setBackgroundColor(selected ? getSelectionColor() : Color.TRANSPARENT);
            return row;
        }
    }

    protected ArrayList<ListItem> getItems() {
        return items;
    }

    protected int getSelectedIndex() {
        return selectedIndex;
    }

    protected void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Null when the list has no row at the selected index.
     */
    protected ListItem getSelectedItem() {
        // Covers a negative index, and an index left past the end after rows were removed.
        if(selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return items.get(selectedIndex);
    }

    protected void refreshList() {
        // Call after changing the rows or the selected index so that the list redraws.
        adapter.notifyDataSetChanged();
    }

    /**
     * Must run on the UI thread.
     */
    protected void setBusy(boolean busy) {
        this.busy = busy;
        busyView.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds rows to the given list, which is the screen's own list; onCreateView calls it once.
     */
    public abstract void loadItems(ArrayList<ListItem> items);

    public abstract String getTitle();

    /**
     * The returned view is added to the footer frame below the list.
     */
    public abstract View createFooter(LayoutInflater inflater);

    /**
     * Runs when an enabled row is tapped and the screen is not busy, with the tapped position and
     * its row.
     */
    public abstract void onItemSelected(int itemIndex, ListItem item);

    protected abstract int getSelectionColor();

    protected abstract boolean allowsSelection();

    /**
     * The title and the items are read here, after onCreate, so a subclass may set up what they
     * need in its onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater) {
        super.onCreateView(inflater);
        View root = inflater.inflate(R.layout.screen_folder_list, null);
        TextView title = root.findViewById(R.id.screen_folder_list_title_textView);
        title.setText(getTitle());
        busyView = root.findViewById(R.id.screen_folder_list_busy_progressBar);
        ViewGroup footer = root.findViewById(R.id.screen_folder_list_footer_frameLayout);
        footer.addView(createFooter(inflater));

        loadItems(items);
        adapter = new ItemAdapter(inflater);
        ListView listView = root.findViewById(R.id.screen_folder_list_listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!busy) {
                    onItemSelected(position, items.get(position));
                }
            }
        });
        return root;
    }
}
