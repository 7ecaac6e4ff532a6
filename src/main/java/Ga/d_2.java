package Ga;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface d_2 {}
