/*
 * Resolves view model plumbing from the host activity, so view models are scoped to the activity.
 * Index 0 gives the ViewModelStore, 1 the default creation extras and any other index the default
 * factory. requireActivity throws when the fragment is detached.
 */
package brarara.ui

import com.brivinor.brarara.BraraRaFragment

class BraraRaViewModelLambda(
    val fragment: BraraRaFragment,
    val index: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (index) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
