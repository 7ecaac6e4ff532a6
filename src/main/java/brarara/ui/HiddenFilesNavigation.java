package brarara.ui;

import com.brivinor.brarara.HiddenFilesViewerFragmentDirections$Companion;

public abstract class HiddenFilesNavigation {
    /**
     * Created once when the class loads and shared by all callers.
     */
    public static final HiddenFilesViewerFragmentDirections$Companion directions = new HiddenFilesViewerFragmentDirections$Companion(null);
}
