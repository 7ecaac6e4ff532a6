package Na;

/**
 * Injector of a fragment (FragmentComponent implements it).
 */
public interface d_2 {}
