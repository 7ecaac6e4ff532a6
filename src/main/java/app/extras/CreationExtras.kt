package app.extras

abstract class CreationExtras {

    /**
     * Equality, hashing, toString and copying into MutableCreationExtras all read this map, not
     * get.
     */
    val extras = mutableMapOf<Key<*>, Any?>()


    /**
     * Returns the value stored under [key], or `null` if there is none.
     */
    abstract operator fun get(key: Key<*>): Any?

    final override fun equals(other: Any?): Boolean =
        other is CreationExtras && extras == other.extras

    final override fun hashCode(): Int = extras.hashCode()

    final override fun toString(): String = "CreationExtras(extras=$extras)"


    companion object {
        const val NO_VALUE = 0
    }
}
