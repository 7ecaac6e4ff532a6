package inject

/**
 * A provider of a binding of the app graph (javax.inject.Provider).
 */
interface Provider2<T> : javax.inject.Provider<T>
