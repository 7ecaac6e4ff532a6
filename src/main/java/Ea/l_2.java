package Ea;

/**
 * Injector of a fragment (FragmentComponent implements it).
 */
public interface l_2 {}
