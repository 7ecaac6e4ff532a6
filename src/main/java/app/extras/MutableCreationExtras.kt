package app.extras

/**
 * A mutable version of [CreationExtras].
 *
 * @param initialExtras The initial extras to copy into this mutable extras.
 */
class MutableCreationExtras(initialExtras: app.extras.CreationExtras = EmptyCreationExtras) :
    app.extras.CreationExtras() {
    // Initialize the map with the contents of initialExtras
    init {
        // Entries are copied once here, so later changes to initialExtras are not seen. The
        // default starts this map empty.
        extras.putAll(initialExtras.extras)
    }

    /**
     * Retrieves an individual element from this set with corresponding [key].
     *
     * @param key The [Key] identifying the element, typically a [Key] instance unique to the
     * element being retrieved.
     *
     * @return element currently stored in [key], or `null` if nothing is stored there.
     */
    override fun get(key: Key<*>): Any? {
        return extras[key]
    }

    /**
     * Associates the given [key] [Key] with a specific [value].
     *
     * @param key The [Key] to associate with a specific [value].
     * @param value The value associated with the [key].
     */
    fun <T> put(key: Key<T>, value: T?) {
        // A null value is still stored as an entry. equals then tells it apart from an absent key,
        // though get returns null for both.
        extras[key] = value
    }
}
