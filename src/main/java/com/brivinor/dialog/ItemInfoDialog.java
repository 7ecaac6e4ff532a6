/*
 * Shows an info alert for one media item: show() inflates a layout, setDialogContent fills six
 * labels from the item's restore path, size and two dates using FileHelper formatting, and a
 * single OK button dismisses it. Each show() call builds a new view and dialog from the three
 * values fixed at construction.
 */
package com.brivinor.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivinor.lightspeed.R;
import com.brivinor.media.MediaItem;
import com.brivinor.storage.FileHelper;

public class ItemInfoDialog {
    private Context mCtx;
    private MediaItem mItemDetails;
    private String mTitle;

    public ItemInfoDialog(Context context, MediaItem itemDetails, String title) {
        mCtx = context;
        mItemDetails = itemDetails;
        mTitle = title;
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // A null parent is passed because the AlertDialog supplies the container through setView,
        // so the layout root's own layout params are not applied.
        View dialogContentView = inflater.inflate(R.layout.view_media_item_info, null);
        setDialogContent(dialogContentView);

        AlertDialog alertDialog = new AlertDialog.Builder(mCtx)
                .setTitle(mTitle)
                .setView(dialogContentView)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss())
                .create();
        alertDialog.show();
    }

    private void setDialogContent(View view) {
        TextView tvName = view.findViewById(R.id.tv_info_name);
        TextView tvPath = view.findViewById(R.id.tv_info_path);
        TextView tvMimeType = view.findViewById(R.id.tv_info_mime_type);
        TextView tvSize = view.findViewById(R.id.tv_info_size);
        TextView tvDateAdded = view.findViewById(R.id.tv_info_date_created);
        TextView tvDateModified = view.findViewById(R.id.tv_info_date_modified);

        // When this path is empty the method returns here, and all six labels, including size and
        // dates, keep their layout text.
        String mediaItemPath = mItemDetails.getRestorePath().getPath();

        if (TextUtils.isEmpty(mediaItemPath)) {
            return;
        }

        String fileName = FileHelper.getFileName(mediaItemPath);
        // Each optional label is set only when the helper returns non-empty text; otherwise it
        // keeps its layout text.
        if (!TextUtils.isEmpty(fileName)) {
            tvName.setText(mCtx.getString(R.string.item_info_name, fileName));
        }

        tvPath.setText(mCtx.getString(R.string.item_info_path, mediaItemPath));

        String mimeType = FileHelper.getMimeType(mediaItemPath);
        if (!TextUtils.isEmpty(mimeType)) {
            tvMimeType.setText(mCtx.getString(R.string.item_info_mime_type, mimeType));
        }

        String readableSize = FileHelper.getReadableFileSize(mItemDetails.getSize());
        if (!TextUtils.isEmpty(readableSize)) {
            tvSize.setText(mCtx.getString(R.string.item_info_size, readableSize));
        }

        // dateAdded is scaled by 1000 while the modified date is passed unscaled, e.g. 1,500
        // becomes 1,500,000; the long literal keeps the multiplication in 64 bits.
        String dateAdded = FileHelper.getFileDate(mItemDetails.dateAdded * 1000L);
        if (!TextUtils.isEmpty(dateAdded)) {
            tvDateAdded.setText(mCtx.getString(R.string.item_info_date_added, dateAdded));
        }

        String dateModified = FileHelper.getFileDate(mItemDetails.getDateModified());
        if (!TextUtils.isEmpty(dateModified)) {
            tvDateModified.setText(mCtx.getString(R.string.item_info_date_modified, dateModified));
        }
    }
}
