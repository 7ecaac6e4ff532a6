package trash;

/**
 * Injector of TrashFragment; the fragment component implements it.
 */
public interface TrashComponent {}
