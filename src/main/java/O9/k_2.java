package O9;

/**
 * Injector of AlbumViewerFragment.
 */
public interface k_2 extends albumviewer.AlbumViewerComponent {}
