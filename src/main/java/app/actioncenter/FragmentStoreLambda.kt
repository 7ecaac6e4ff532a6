/*
 * Returns, for type 0, 1 or any other value, the ViewModelStore, default creation extras or
 * default provider factory of whatever fragment.S() returns; the value is fetched again on each
 * invoke.
 */
package app.actioncenter

import com.brivinor.actioncenter.ActionCenterFragment
import kotlin.jvm.internal.Lambda

class FragmentStoreLambda(
    private val fragment: ActionCenterFragment,
    private val type: Int
) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        return when (type) {
            0 -> fragment.S().getViewModelStore()
            1 -> fragment.S().getDefaultViewModelCreationExtras()
            else -> fragment.S().getDefaultViewModelProviderFactory()
        }
    }
}
