/*
 * Builds a picker dialog from the device's storage volumes and keeps the caller's selection
 * listener on the fragment. Callers go through showDialog, which sets the listener before showing.
 * onCreateDialog then reads the injected StorageProvider as a DeviceStorage and hands this
 * fragment, the activity and a copy of its volumes to UnvaultMountPickerDialog.
 */
package com.brivinor.storage.unvaultmountselect

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import base.BaseDialogFragment
import com.brivinor.di.storage.DeviceStorage
import com.brivinor.di.storage.StorageProvider
import app.hilt.fragments.UnvaultMountPickerDialog
import javax.inject.Inject

/**
 * Shows a dialog listing the storage locations the user can unvault to.
 */
class SelectUnvaultMountDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * A null fragmentManager throws NullPointerException at the !! before any dialog is shown.
         */
        fun showDialog(
            fragmentManager: FragmentManager?,
            unvaultMountSelectedListener: UnvaultMountSelectedListener
        ) {
            // The listener is stored only in a field, not in the fragment's arguments bundle.
            SelectUnvaultMountDialogFragment().apply {
                this.unvaultMountSelectedListener = unvaultMountSelectedListener
            }.show(fragmentManager!!, null)
        }
    }

    @Inject
    lateinit var storage: StorageProvider
    lateinit var unvaultMountSelectedListener: UnvaultMountSelectedListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireActivity()
        // Throws ClassCastException if the injected StorageProvider is not a DeviceStorage.
        val deviceStorage = storage as DeviceStorage
        // The volumes are copied into a new ArrayList for the picker.
        val locations = ArrayList(deviceStorage.volumes)
        return UnvaultMountPickerDialog(this, context, locations).create()
    }
}
