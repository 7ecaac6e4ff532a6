package viewmodels

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.support.AppUtils

object ViewModelFactories {
    /**
     * The view model factory of a Hilt fragment: the graph's factory over the fragment's default.
     */
    @JvmStatic
    fun fragmentFactory(fragment: Fragment, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory =
        AppUtils.provideFragmentRepository(fragment, delegate)
}
