package W9;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface p_2 extends app.album.ui.AlbumEntryPoint {}
