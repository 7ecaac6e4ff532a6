package Ua;

/**
 * Injector of a fragment (FragmentComponent implements it).
 */
public interface e_2 {}
