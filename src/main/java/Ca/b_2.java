package Ca;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface b_2 {}
