package L9;

/**
 * Injector of AlbumsFragment.
 */
public interface j extends albums.AlbumsComponent {}
