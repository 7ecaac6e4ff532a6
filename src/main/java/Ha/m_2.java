package Ha;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface m_2 {}
