/*
 * A preference whose long click starts a background recovery of the files in the mis-tagged
 * location. Files over 32 bytes are opened, routed to the recovered-image or recovered-video path
 * depending on whether their stream reports being obscured, renamed to .gif when an animated GIF
 * tag is read, and vaulted into the current collection. Smaller files are deleted. A progress
 * dialog counts the files; afterwards, full-scan status is reset, the scanners are started again
 * and the dialog is closed.
 */
package com.brivinor.settings.views;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.brivinor.dialog.StaticProgressDialog;
import com.brivinor.helpers.ThreadedBackgroundProcessManager;
import com.brivinor.lightspeed.Config;
import com.brivinor.lightspeed.R;
import com.brivinor.lightspeed.Scanners;
import com.brivinor.media.MediaItem;
import com.brivinor.settings.model.Settings;
import com.brivinor.storage.DocumentFileWrapper;
import com.brivinor.storage.FileHelper;

import java.io.File;
import java.io.IOException;

public class LongPressPreference extends Preference implements View.OnLongClickListener {

    public LongPressPreference(Context context) {
        super(context);
    }

    public LongPressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongPressPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onLongClick(final View v) {
        // The preference must be hosted in an Activity context, or this cast throws.
        final Activity context = (Activity) getContext();
        final StaticProgressDialog.ProgressDialogDetails progressDialogDetails = StaticProgressDialog.build(false,
                R.string.recovering_corrupted_files);
        // The work is queued on ThreadedBackgroundProcessManager, and onLongClick returns true at
        // once without waiting for it.
        ThreadedBackgroundProcessManager.addTask(new ThreadedBackgroundProcessManager.PriorityRunnable(10, null) {
            @Override
            public void execute() {
                File misTaggedDir = Settings.getMisTaggedLocation(LongPressPreference.this.getContext());
                File[] misTaggedFiles = misTaggedDir.listFiles();
                // listFiles returns null when the path is not a readable directory; both null and
                // empty skip the loop, but the rescan below still runs.
                if (misTaggedFiles != null && misTaggedFiles.length > 0) {
                    int collectionId = Settings.getCurrentCollectionId();
                    ContentResolver cr = LongPressPreference.this.getContext().getContentResolver();
                    int length = misTaggedFiles.length;
                    // The total is the full file count, including small files that are later
                    // deleted; with 3 files, progress reads 1, 2 and 3 of 3.
                    progressDialogDetails.setTotal(length).update();
                    for (int i = 0; i < misTaggedFiles.length; i++) {
                        File misTaggedFile = misTaggedFiles[i];
                        // only files larger than 32 bytes are recovered
                        if (misTaggedFile.length() > 32) {
                            FileHelper.InputStreamHolder input = null;
                            try {
                                input = FileHelper.InputStreamHolder.getInputStreamHolder(misTaggedFile);
                                File restorePath;
                                // The stream's obscured flag chooses the destination: obscured
                                // files go to the image path, all others to the video path.
                                if (input.isObscured()) {
                                    restorePath = Config.PATH_RECOVERED_IMAGE;
                                } else {
                                    restorePath = Config.PATH_RECOVERED_VIDEO;
                                }
                                MediaItem temp = new MediaItem();
                                temp.loadFromFile(misTaggedFile, restorePath);
                                if (temp.readGIFAnimatedTag()) {
                                    String path = temp.getRestorePath().getPath();
                                    // Swaps the last four characters for .gif, which assumes a
                                    // four-character extension; for example, a.jpg becomes a.gif.
                                    path = path.substring(0, path.length() - 4) +
                                            ".gif";
                                    temp.setRestorePath(new File(path), false);
                                }
                                temp.vault(cr, collectionId, null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (input != null) {
                                    input.close();
                                }
                            }

                        } else {
                            // remove files too small to hold media
                            DocumentFileWrapper fileWrapper = null;
                            try {
                                // Any failure while wrapping or deleting is swallowed, so one
                                // undeletable file does not stop the run.
                                fileWrapper = new DocumentFileWrapper(v.getContext(), v.getContext().getContentResolver(), misTaggedFile, false, false);
                                fileWrapper.delete();
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                        progressDialogDetails.updateProgress(i + 1);
                    }
                }

                // Runs whether or not any files were found, so a long click always ends with a
                // fresh scan.
                Settings.resetFullScanCompletionStatus();
                Scanners.runScannersAsync(context, true);
                progressDialogDetails.close();
            }
        });
        return true;
    }
}
