/*
 * Provides a BraraRaViewModel whose root folder comes from MediaManager.createFolder, called with
 * a MediaQuery built from -1.
 */
package brarara.ui;

import app.media3.FileNode;
import app.media3.MediaManager;
import app.media3.MediaQuery;

public final class EmptyStateProvider extends BraraRaViewModel {
    public EmptyStateProvider() {
    }

    @Override
    public final FileNode createRootFolder() {
        nb.p_2 lazy = MediaManager.driveAccountLazy;
        return MediaManager.createFolder(new MediaQuery(-1));
    }
}
