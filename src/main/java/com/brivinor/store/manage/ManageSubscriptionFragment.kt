/*
 * Inflates a data-bound layout for the manage-subscription screen and attaches a click listener to
 * its button. An AppViewModel is resolved lazily, and its store and creation extras both come from
 * a single owner resolved on first use. Hilt injects the analytics dispatcher.
 */
package com.brivinor.store.manage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import app.flow.internal.MultiCallbackLambda
import store.sales.subscribe.ViewModelStoreProvider
import app.events.EventDispatcher as Analytics
import dagger.hilt.android.AndroidEntryPoint
import subscriptionui.AbstractButtonBinding
import javax.inject.Inject
import app.viewmodel2.AppViewModel

@Suppress("UNCHECKED_CAST")
@AndroidEntryPoint
class ManageSubscriptionFragment : Fragment() {
    private lateinit var binding: AbstractButtonBinding

    @Inject lateinit var analytics: Analytics

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first read must not race across threads;
     * fragment code normally runs on the main thread.
     */
    private val owner = lazy(LazyThreadSafetyMode.NONE, MultiCallbackLambda(4, MultiCallbackLambda(3, this)) as () -> ViewModelStoreOwner)

    /**
     * Both the store provider and the extras provider read the same owner lazy. Whichever is asked
     * first resolves the owner, and the other reuses that instance.
     */
    private val viewModel: AppViewModel by createViewModelLazy(AppViewModel::class, ViewModelStoreProvider(owner, 2) as () -> ViewModelStore, ViewModelStoreProvider(owner, 3) as () -> CreationExtras)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding =
            DataBindingUtil.inflate(
                inflater, com.brivinor.lightspeed.R.layout.activity_login, container, false
            )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.button.setOnClickListener {
        }
    }
}
