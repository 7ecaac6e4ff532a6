package welcomeflow

/**
 * Injector of ExperimentWelcomeFragment; the fragment component implements it.
 */
interface WelcomeFragmentInjector
