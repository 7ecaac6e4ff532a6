/*
 * Exposes the companion of HiddenFilesViewerFragmentDirections as one static field.
 */
package brarara.ui;

import com.brivinor.brarara.HiddenFilesViewerFragmentDirections;

public abstract class HiddenFilesNavigation {
    public static final HiddenFilesViewerFragmentDirections.Companion directions = HiddenFilesViewerFragmentDirections.Companion;
}
