package org.apache.commons.io;

import app.provider.ProgressListener;

/**
 * Progress of a file copy or move, in percent of the file's size. The app's copies take it
 * wherever they take a ProgressListener.
 */
public interface FileProgressListener extends ProgressListener {
    void onFileProgress(int percent);

    @Override
    default void onProgress(int percent) {
        onFileProgress(percent);
    }
}
