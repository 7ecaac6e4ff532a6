package store.sales.subscribe

import com.brivinor.store.sales.SubscribeFragment
import kotlin.jvm.functions.Function0

class SubscribeFragmentProvider(
    private val fragment: SubscribeFragment,
    private val kind: Int
) : Function0<Any?> {

    /**
     * Kinds 0 to 2 read from the fragment's activity; any other kind returns the fragment
     * itself.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            2 -> fragment.requireActivity().defaultViewModelProviderFactory
            else -> fragment
        }
    }
}
