/*
 * Builds, but does not show, an alert saying that hiding or unhiding a number of items failed for
 * lack of space; the static factory chooses the verb, a plural title and a message with the
 * remaining byte count and mount path. Callers call show() themselves.
 */
package com.brivinor.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.appcompat.app.AlertDialog;

import com.brivinor.lightspeed.R;

import org.apache.commons.io.FileUtils;

public class OutOfSpaceDialog extends AlertDialog {

    protected OutOfSpaceDialog(Context context) {
        super(context);
    }

    protected OutOfSpaceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected OutOfSpaceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static OutOfSpaceDialog getOutOfSpaceDialog (Context context, int numberOfItems, boolean hide, String mountPath, long bytesUsed, long bytesAvailable) {

        OutOfSpaceDialog myDialog = new OutOfSpaceDialog(context);
        Resources ctxResources = context.getResources();

        String verb;

        if (hide) {
            verb = context.getString(R.string.verb_hide);
        } else {
            verb = context.getString(R.string.verb_unhide);
        }

        String title = ctxResources.getQuantityString(R.plurals.error_title_unable_verb_n_items, numberOfItems, verb, numberOfItems);

        // The shown size is bytesAvailable minus bytesUsed, and Commons IO rounds down to whole
        // units, e.g. 1,572,864 bytes displays as 1 MB.
        String body = ctxResources.getString(R.string.error_nospace_hide, FileUtils.byteCountToDisplaySize(bytesAvailable - bytesUsed), mountPath);

        myDialog.setTitle(title);
        myDialog.setMessage(body);
        return myDialog;
    }

}
