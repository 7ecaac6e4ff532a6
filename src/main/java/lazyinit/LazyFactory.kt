package lazyinit

/**
 * Kotlin's lazy in call form: a synchronized lazy value of initializer.
 */
object LazyFactory {
    fun <T> of(initializer: () -> T): Lazy<T> = lazy(initializer)
}
