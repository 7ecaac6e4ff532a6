/*
 * Supplies the host activity's view-model store, default creation extras or default factory,
 * picked by kind, which scopes the resulting view models to the activity. Kinds 0 and 3 return the
 * store, 1 and 4 the extras, and every other kind the factory.
 */
package app.trash.ui

import com.brivinor.trash.TrashFragment
import kotlin.jvm.internal.Lambda

class TrashViewModelProvider(val fragment: TrashFragment, val kind: Int) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.requireActivity().getViewModelStore()
            1 -> fragment.requireActivity().getDefaultViewModelCreationExtras()
            2 -> fragment.requireActivity().getDefaultViewModelProviderFactory()
            3 -> fragment.requireActivity().getViewModelStore()
            4 -> fragment.requireActivity().getDefaultViewModelCreationExtras()
            else -> fragment.requireActivity().getDefaultViewModelProviderFactory()
        }
    }
}
