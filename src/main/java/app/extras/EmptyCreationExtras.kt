/*
 * A single extras object whose get returns null for every key.
 */
package app.extras

object EmptyCreationExtras : app.extras.CreationExtras() {
    override fun get(key: Key<*>): Any? = null
}
