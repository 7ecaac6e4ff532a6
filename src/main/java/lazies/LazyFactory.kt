package lazies

/**
 * Kotlin's lazy in call form: a synchronized lazy value of initializer.
 */
object LazyFactory {
    fun <T> create(initializer: () -> T): Lazy<T> = lazy(initializer)
}
