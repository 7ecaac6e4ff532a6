/*
 * Backs a gallery list or grid of MediaItem entries: getView fills each row with the name, date,
 * size, a selection checkbox and either the item's thumbnail or a shared placeholder, while the
 * filter and sort methods narrow and order the items. Row state comes from static flags on
 * GalleryFragment and ListWorker, and the placeholders are cached in ThumbnailCreator's static
 * fields so rows share one decoded bitmap. addList is the bulk entry point: it adds every item,
 * clears filtering with an empty name, re-sorts with the remembered comparator and then notifies
 * the view. The chosen comparator persists in currentComparator, so later sort() calls keep the
 * same order.
 */
package com.wellenor.vault.mediahandlers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellenor.vaultypro.R;

import java.util.Comparator;
import java.util.Set;

public class MediaItemAdapter extends ItemAdapter<MediaItem, String> {

    private final static int FILTER_NAME = 0;
    private final static int FILTER_EXT = 1;
    protected static final String tag = "Vaulty-CustomAdapter";
    /**
     * Casting the context to Activity means the adapter must be built with an Activity context,
     * otherwise construction fails with a ClassCastException.
     */
    private final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
    private final java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext().getApplicationContext());

    public MediaItemAdapter(Context context) {
        super(context);
    }

    @Override
    public void add(MediaItem mi) {
        super.add(mi);
    }

    public void addList(Set<MediaItem> list) {
        for (MediaItem item : list) {
            add(item);
        }
        // An empty name matches every item, because any lowercased name contains "", so this shows
        // the whole set.
        filterByName("");
        sort();
        notifyDataSetChanged();
    }

    /**
     * Maps a menu index to a mime prefix: 1 selects "image", 2 selects "video", and any other
     * value leaves the constraint empty, which every mime contains, so all items pass.
     */
    public void filterByMime(int filter) {
        filterType = FILTER_EXT;
        String mime = "";
        switch (filter) {
            case 1:
                mime = "image";
                break;
            case 2:
                mime = "video";
                break;
        }

        prepareFilter(mime);
        getFilter().filter(mime);
    }

    // Filter using mime type as constraint
    public void filterByMime(String mime) {
        filterType = FILTER_EXT;
        prepareFilter(mime);
        getFilter().filter(mime);
    }

    public void filterByName(String name) {
        filterType = FILTER_NAME;
        prepareFilter(name);
        getFilter().filter(name);
    }

    // Create view
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is being recycled; grid or list layout is chosen from
        // the current mode only at inflation time.
        if (convertView == null) {
            if (GalleryFragment.isInGridView)
                convertView = inflater.inflate(R.layout.media_grid_item,
                        null);
            else
                convertView = inflater.inflate(R.layout.media_list_item,
                        null);
        }


        MediaItem item = getItem(position);

        if (item != null) {

            if (GalleryFragment.isInEditMode) {
                convertView.findViewById(R.id.check_box).setVisibility(View.VISIBLE);
                // The checkbox shows selectAll inverted for items in selectedItems, so that set
                // holds exceptions to the select-all state: with selectAll true, a listed item
                // shows unchecked and every other item checked.
                if (ListWorker.selectedItems.contains(item))
                    ((CheckBox) convertView.findViewById(R.id.check_box)).setChecked(!ListWorker.selectAll);
                else
                    ((CheckBox) convertView.findViewById(R.id.check_box)).setChecked(ListWorker.selectAll);
            } else {
                convertView.findViewById(R.id.check_box).setVisibility(View.GONE);
            }

            item.vg = (ViewGroup) convertView;
            MediaItem tag = (MediaItem) item.vg.getTag();

            // Tagging the row with its item lets code that holds only the view recover the
            // MediaItem it shows.
            item.vg.setTag(item);

            TextView tv = (TextView) item.vg.findViewById(R.id.name);
            // Drops ".txt" from the displayed name, e.g. "notes.txt" shows as "notes".
            if (tv != null)
                tv.setText(item.getName().replace(".txt", ""));

            tv = (TextView) item.vg.findViewById(R.id.date);
            if (tv != null) {
                if (item.dateTaken != 0) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(dateFormat.format(item.dateTaken));
                } else {
                    // INVISIBLE rather than GONE keeps the date's space, so rows with and without
                    // a date keep the same layout.
                    tv.setVisibility(View.INVISIBLE);
                }
            }

            tv = (TextView) item.vg.findViewById(R.id.size);
            if (tv != null) {
                // size in MB, truncated to two decimals
                float size = item.getSize() / 10000 / 100f;
                // getSize() is divided as a whole number before the float step, so 1,234,567 bytes
                // becomes 123 and then 1.23; any size under 10,000 bytes becomes 0 and takes the
                // "<0.01 MB" branch.
                if (size != 0) {
                    tv.setText(size + " MB");
                } else {
                    tv.setText("<0.01 MB");
                }
            }

            // Only position 0 asks its item to load its thumbnail right away and is handed to
            // addItem, before the cached bitmap is read below.
            if (position < 1) {
                getItem(position).loadThumbnail(true);
                addItem(getItem(position));
            }

            Bitmap thumb = null;

            thumb = item.getThumbnailBitmap();

            // With no thumbnail yet, video and image items get a placeholder and are passed to
            // addItem.
            if (thumb != null) {

                ImageView iv = (ImageView) item.vg.findViewById(R.id.thumb);

                iv.setImageBitmap(thumb);
            } else if (item.getMime().startsWith("video")) {
                try {
                    // Decoded once into the shared static field, which makeVideoThumbnail also
                    // reads for its overlay.
                    if (ThumbnailCreator.videoBitmap == null)
                        ThumbnailCreator.videoBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.video);
                    ImageView iv = (ImageView) item.vg.findViewById(R.id.thumb);
                    iv.setImageBitmap(ThumbnailCreator.videoBitmap);
                    addItem(item);
                } catch (Exception e) {
                    // leave thumbnail blank
                }
            } else if (item.getMime().startsWith("image")) {
                if (ThumbnailCreator.blank == null)
                    ThumbnailCreator.blank = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.blank);
                ImageView iv = (ImageView) convertView.findViewById(R.id.thumb);
                iv.setImageBitmap(ThumbnailCreator.blank);
                addItem(item);
            }

        }
        return convertView;
    }

    /**
     * volatile so a mode set by the filterBy methods is seen by passesFilter even if the filter
     * runs it on another thread.
     */
    private volatile int filterType = FILTER_NAME;

    @Override
    protected boolean passesFilter(MediaItem mi, String constraint) {
        boolean passed = false;
        switch (filterType) {
            case FILTER_NAME:
                // Only the name is lowercased here; the constraint must already be lowercase, as
                // prepareFilter makes it, for mixed-case names to match.
                passed = mi.getName().toLowerCase().contains(constraint);
                break;
            case FILTER_EXT:
                // Substring test, so "image" matches both "image/jpeg" and "image/png".
                passed = mi.getMime().contains(constraint);
                break;
        }
        return passed;
    }

    @Override
    protected String prepareFilter(CharSequence cs) {
        String s = cs.toString().toLowerCase();
        return s;
    }

    private final Comparator<MediaItem> nameComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem object1, MediaItem object2) {
            String s1 = object1.getName();
            String s2 = object2.getName();
            return s1.compareToIgnoreCase(s2);
        }

    };

    private final Comparator<MediaItem> mimeComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem object1, MediaItem object2) {
            String s1 = object1.getMime();
            String s2 = object2.getMime();
            return s1.compareToIgnoreCase(s2);
        }

    };

    /**
     * Operands are swapped so larger files sort first: comparing 5 bytes with 3 gives l1=3, l2=5
     * and returns -1.
     */
    private final Comparator<MediaItem> sizeComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem object1, MediaItem object2) {
            long l1 = object2.getSize();
            long l2 = object1.getSize();
            return l1 > l2 ? 1 : l1 == l2 ? 0 : -1;
        }
    };

    /**
     * Same swapped pattern on dateModified, so the most recently modified items come first.
     */
    private final Comparator<MediaItem> dateComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem object1, MediaItem object2) {
            long l1 = object2.dateModified;
            long l2 = object1.dateModified;
            return l1 > l2 ? 1 : l1 == l2 ? 0 : -1;
        }
    };

    /**
     * Swapped as well, so the newest additions come first.
     */
    private final Comparator<MediaItem> dateAddedComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem object1, MediaItem object2) {
            long l1 = object2.dateAdded;
            long l2 = object1.dateAdded;
            return l1 > l2 ? 1 : l1 == l2 ? 0 : -1;
        }
    };

    /**
     * A fresh adapter lists newest additions first.
     */
    private Comparator<MediaItem> currentComparator = dateAddedComparator;

    public void sort() {
        sort(currentComparator);
    }

    /**
     * Index 0 is date added, 1 size, 2 mime and 3 name; any other index keeps the current
     * comparator and just re-sorts. dateComparator is reachable only through sortByDate.
     */
    public void sort(int sort) {
        switch (sort) {
            case 0:
                currentComparator = dateAddedComparator;
                break;
            case 1:
                currentComparator = sizeComparator;
                break;
            case 2:
                currentComparator = mimeComparator;
                break;
            case 3:
                currentComparator = nameComparator;
                break;
        }
        sort();
    }

    public void sortByExt() {
        currentComparator = mimeComparator;
        sort();
    }

    public void sortByDateAdded() {
        currentComparator = dateAddedComparator;
        sort();
    }

    public void sortBySize() {
        currentComparator = sizeComparator;
        sort();
    }

    public void sortByDate() {
        currentComparator = dateComparator;
        sort();
    }

    public void sortByName() {
        currentComparator = nameComparator;
        sort();
    }
}
