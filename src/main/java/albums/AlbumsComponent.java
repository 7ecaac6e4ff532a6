package albums;

/**
 * Injector of AlbumsFragment; the fragment component implements it.
 */
public interface AlbumsComponent {}
