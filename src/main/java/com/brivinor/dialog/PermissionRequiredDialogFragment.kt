package com.brivinor.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.hilt.fragments.DialogDismissListener
import com.brivinor.R

/**
 * Tells the user that the app cannot work without a permission that was denied for good, and
 * offers the app's system settings page, where it can be granted; the host activity then finishes.
 */
class PermissionRequiredDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.permission_required_title)
            .setMessage(R.string.permission_required_message)
            .setPositiveButton(R.string.permission_required_open_settings, DialogDismissListener(10, this))
            .create()
    }

    companion object {
        /**
         * Opens the system page of this app, where its permissions can be changed.
         */
        @JvmStatic
        fun startInstalledAppDetailsActivity(activity: Activity?) {
            if (activity == null) {
                return
            }
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + activity.packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }
}
