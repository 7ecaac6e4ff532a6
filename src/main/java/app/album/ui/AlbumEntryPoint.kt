package app.album.ui

/**
 * Entry point of the album screens into the application component (the analytics of
 * app.actioncenter.ServiceProvider kind 7); AppComponent implements it.
 */
interface AlbumEntryPoint
