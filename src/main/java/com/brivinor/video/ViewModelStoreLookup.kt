/*
 * Supplies the host activity's ViewModelStore, so ViewModels created through it live as long as
 * that activity.
 */
package com.brivinor.video

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreLookup(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
