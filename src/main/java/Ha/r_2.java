package Ha;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface r_2 {}
