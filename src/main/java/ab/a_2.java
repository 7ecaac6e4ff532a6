package ab;

/**
 * Entry point of an activity component to its view model factory source.
 */
public interface a_2 extends app.viewmodel.ActivityEntryPoint {}
