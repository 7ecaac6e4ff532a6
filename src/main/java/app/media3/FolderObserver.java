/*
 * Watches one path for the event mask given to FileObserver. Every event, whatever its type or
 * name, queues a higher-priority background TreeTask over the folder tree.
 */
package app.media3;

import android.os.FileObserver;

import app.io.BackgroundExecutor;

public final class FolderObserver extends FileObserver {
    public final FolderNode tree;

    public FolderObserver(FolderNode folder, String str) {
        super(str, 4042);
        tree = folder;
    }

    @Override
    public final void onEvent(int i, String str) {
        BackgroundExecutor.instance.addHigherPriorityTask("FileFolderTree Stats", new TreeTask(0, tree));
    }
}
