/*
 * An Incomplete whose isActive flag is fixed at true.
 */
package app.callbacks

class ActiveEffects(
    root: ArrayList<KType>,
    effects: List<Int>
) : Incomplete(root, effects) {
    val isActive: Boolean = true
}
