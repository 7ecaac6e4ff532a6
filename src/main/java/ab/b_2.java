package ab;

/**
 * Entry point of a fragment component to its activity's view model factory source.
 */
public interface b_2 extends app.viewmodel.FragmentEntryPoint {}
