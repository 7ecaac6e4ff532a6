package albumviewer;

/**
 * Injector of AlbumViewerFragment; the fragment component implements it.
 */
public interface AlbumViewerComponent {}
