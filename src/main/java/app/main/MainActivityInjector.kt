package app.main

/**
 * Entry point of the activity component through which MainActivity gets its fields injected.
 */
interface MainActivityInjector
