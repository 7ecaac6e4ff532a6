/*
 * Handles one back-stack entry for a pop. It sets both shared flags to true and then asks owner to
 * pop that entry with the captured force and options.
 */
package app.navigation

import kotlin.jvm.internal.Ref

class EntryHandler(
    val firstFlag: Ref.BooleanRef,
    val secondFlag: Ref.BooleanRef,
    val owner: MimeUtils,
    val force: Boolean,
    val options: collections.view.EntryStates
) : Function1<Any?, Any?> {
    override fun invoke(entry: Any?): Any? {
        (entry as androidx.navigation.j)
        firstFlag.element = true
        secondFlag.element = true
        owner.popFromBackStack(entry, force, options)
        return Unit
    }
}
