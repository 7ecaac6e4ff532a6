package Ya;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface a_2 {}
