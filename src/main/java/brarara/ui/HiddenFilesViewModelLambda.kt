/*
 * Works like BraraRaViewModelLambda for indexes 0 to 2, returning the activity's store, extras or
 * factory. Any other index returns the fragment itself.
 */
package brarara.ui

import com.brivinor.brarara.HiddenFilesViewerFragment

class HiddenFilesViewModelLambda(
    val fragment: HiddenFilesViewerFragment,
    val index: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (index) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            2 -> fragment.requireActivity().defaultViewModelProviderFactory
            else -> fragment
        }
    }
}
