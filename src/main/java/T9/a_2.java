package T9;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface a_2 extends media.MediaSettingsEntryPoint {}
