/*
 * Supplies the host activity's default CreationExtras for creating an activity-scoped ViewModel;
 * requireActivity throws IllegalStateException if the fragment is detached.
 */
package com.brivinor.video

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

internal class ActivityViewModelStoreLookup(private val fragment: Fragment) :
    () -> CreationExtras {
    override fun invoke(): CreationExtras = fragment.requireActivity().defaultViewModelCreationExtras
}
