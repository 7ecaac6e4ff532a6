package main

/**
 * Whether a screen that reports to the main view model is in front (resumed) or not (paused).
 */
enum class FragmentState {
    RESUMED,
    PAUSED,
}
