package Da;

/**
 * Injector of a fragment (FragmentComponent implements it).
 */
public interface H_2 {}
