package R9;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface e_2 extends hidestate.HideStateEntryPoint {}
