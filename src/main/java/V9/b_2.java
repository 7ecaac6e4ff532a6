package V9;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface b_2 extends media.MediaStorageEntryPoint {}
