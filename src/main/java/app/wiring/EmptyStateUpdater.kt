/*
 * Turns a list emitted by one source into a boolean in the owner's LiveData. Type 0 or 1 checks
 * this list together with the other source, and any other type only checks whether this list is
 * non-empty.
 */
package app.wiring

class EmptyStateUpdater(
    private val owner: PurchaseRepository,
    private val type: Int
) : (Any?) -> Unit {

    override fun invoke(input: Any?) {
        val list = input as List<*>
        when (type) {
            // true unless this list and the other source are both empty
            0 -> {
                val d = owner.emptyState
                val empty = list.isEmpty()
                // If this list is empty and the secondary source is null or empty, the value is
                // false; a non-empty list gives true.
                val secondaryEmpty = empty && (owner.secondarySource.value as List<*>?).isNullOrEmpty()
                d.value = !(empty && secondaryEmpty)
            }
            1 -> {
                val d = owner.emptyState
                val empty = list.isEmpty()
                val primaryEmpty = empty && (owner.primarySource.value as List<*>?).isNullOrEmpty()
                d.value = !(empty && primaryEmpty)
            }
            else -> {
                val d = owner.hasItems
                d.value = !list.isEmpty()
            }
        }
    }
}
