package oa;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface k_2 {}
