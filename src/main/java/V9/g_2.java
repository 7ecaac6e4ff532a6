package V9;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface g_2 extends brarara.BraraRaEntryPoint {}
