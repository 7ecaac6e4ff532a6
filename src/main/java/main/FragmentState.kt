package main

/**
 * Whether a screen that reports to the main view model is in front (resumed) or not (paused), or
 * that the subscribe screen's purchase went through.
 */
enum class FragmentState {
    RESUMED,
    PAUSED,
    PURCHASED,
}
