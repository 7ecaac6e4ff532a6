/*
 * Zero-argument function that returns the hosting activity's ViewModelStore for kind 0, its
 * default creation extras for kind 1, and its default factory for any other kind.
 */
package app.pin

import com.brivinor.settings.password.PasswordRecoveryFragment
import kotlin.jvm.internal.Lambda

/**
 * Supplies the hosting activity's ViewModel store, creation extras or factory.
 */
class PasswordRecoveryStoreLambda(
    val fragment: PasswordRecoveryFragment,
    val kind: Int
) : Lambda<Any>(0), Function0<Any> {

    /**
     * requireActivity throws if the fragment is not attached, so call this only after attach.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
