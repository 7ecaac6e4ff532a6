package Ua;

/**
 * Injector of a fragment (FragmentComponent implements it).
 */
public interface b_2 {}
