package Ka;

/**
 * Injector of a fragment (FragmentComponent implements it).
 */
public interface a_2 {}
