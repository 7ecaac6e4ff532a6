/*
 * Zero-argument function that returns the hosting activity's ViewModelStore, default creation
 * extras or default factory for PinSetFragment's ViewModel lookups.
 */
package app.pin

import com.brivinor.settings.password.PinSetFragment
import kotlin.jvm.internal.Lambda

/**
 * Supplies the hosting activity's ViewModel store, creation extras or factory for PinSetFragment.
 */
class PinSetStoreLambda(
    val fragment: PinSetFragment,
    val action: Int
) : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        // Actions repeat in threes: 0 and 3 give the store, 1 and 4 give the creation extras, and
        // 2, 5 or any other value gives the factory. Each call goes through requireActivity, which
        // throws when the fragment is detached.
        return when (action) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            2 -> fragment.requireActivity().defaultViewModelProviderFactory
            3 -> fragment.requireActivity().viewModelStore
            4 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
