package Da;

/**
 * Injector of a fragment (FragmentComponent implements it).
 */
public interface B_2 {}
