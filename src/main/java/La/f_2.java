package La;

/**
 * Injector of a fragment (FragmentComponent implements it).
 */
public interface f_2 {}
