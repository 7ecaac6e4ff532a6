package O9;

/**
 * Hilt's entry point to the fragment getContext fix flag.
 */
public interface p_2 extends dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint {}
