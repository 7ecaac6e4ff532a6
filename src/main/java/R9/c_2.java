package R9;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface c_2 extends extended.ExtendedSettingsEntryPoint {}
