package Fa;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface g_2 {}
