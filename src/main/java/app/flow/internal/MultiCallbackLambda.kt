/*
 * Returns a value chosen by the kind number. It either casts the payload directly, or invokes a
 * nested provider and casts the result to a view-model store owner.
 */
@file:Suppress("UNCHECKED_CAST")

package app.flow.internal

import androidx.lifecycle.ViewModelStoreOwner as v0_2
import com.brivinor.store.manage.ManageSubscriptionFragment
import store.sales.subscribe.SubscribeFragmentProvider
import kotlin.jvm.internal.Lambda

class MultiCallbackLambda(val kind: Int, val payload: Any?) : Lambda<Any?>(0), () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            3 -> payload as ManageSubscriptionFragment
            4 -> (payload as MultiCallbackLambda).invoke() as v0_2
            5 -> (payload as SubscribeFragmentProvider).invoke() as v0_2
            else -> (payload as List<*>)[2] as Int
        }
    }
}
