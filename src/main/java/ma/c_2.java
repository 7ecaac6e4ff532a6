package ma;

/**
 * Injector of TrashFragment.
 */
public interface c_2 extends trash.TrashComponent {}
