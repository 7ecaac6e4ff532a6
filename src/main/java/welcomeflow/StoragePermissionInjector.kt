package welcomeflow

/**
 * Injector of StoragePermissionFragment; the fragment component implements it.
 */
interface StoragePermissionInjector
