package com.brivinor.dialog;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.dialog.DialogBanner;
import app.dialog.IconListAdapter;

/**
 * A titled list of labelled icons, e.g. the apps a file can be shared with. Each item carries an
 * id, which the click listener receives.
 */
public class IconListDialog {

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    private final AppCompatActivity context;
    private final int dialogId;
    private final IconListAdapter adapter = new IconListAdapter();
    private OnItemClickListener listener;

    public IconListDialog(AppCompatActivity context, int dialogId) {
        this.context = context;
        this.dialogId = dialogId;
    }

    public void addItem(CharSequence text, Drawable icon, int id) {
        adapter.getItems().add(new DialogBanner(text, icon, id));
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public AlertDialog createMenu(String title) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(adapter, (dialog, which) -> {
                    if (listener != null) {
                        listener.onItemClick(((DialogBanner) adapter.getItem(which)).count);
                    }
                })
                .create();
    }
}
