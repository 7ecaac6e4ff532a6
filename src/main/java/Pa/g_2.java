package Pa;

/**
 * Injector of a fragment (FragmentComponent implements it).
 */
public interface g_2 {}
