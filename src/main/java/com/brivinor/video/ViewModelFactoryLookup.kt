/*
 * Returns the host activity's default ViewModel factory; requireActivity throws
 * IllegalStateException when the fragment is not attached.
 */
package com.brivinor.video

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryLookup(private val fragment: Fragment) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
