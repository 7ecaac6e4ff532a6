package Ea;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface n_2 {}
