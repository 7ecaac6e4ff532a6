package store.sales.subscribe

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0

class ViewModelStoreProvider(
    private val lazyOwner: Lazy<*>, // value is a ViewModelStoreOwner
    private val kind: Int
) : Function0<Any?> {

    // even kinds supply the view model store, odd kinds the creation extras
    override fun invoke(): Any? {
        return when (kind) {
            // Only 0, 2 and 4 give the store; every other kind, including larger even values,
            // falls to the extras branch.
            0, 2, 4 -> (lazyOwner.value as ViewModelStoreOwner).viewModelStore
            else -> {
                // An owner without a default factory gets CreationExtras.Empty, never null.
                val owner = lazyOwner.value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: CreationExtras.Empty
            }
        }
    }
}
