package Da;

/**
 * Injector of a fragment (FragmentComponent implements it).
 */
public interface E_2 {}
