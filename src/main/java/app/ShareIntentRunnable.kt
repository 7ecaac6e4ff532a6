/*
 * Turns the items into share URIs, derives one MIME type from their file names, adds a random
 * string from share_messages unless the default tier is PRO, and builds a send intent. Several
 * items go straight to a system chooser with SEND_MULTIPLE. A single item first looks for SEND_MSG
 * handlers; if there are any, it shows an icon dialog listing those and the SEND handlers instead
 * of the chooser. The progress controller is dismissed before any chooser starts. ListParams and
 * params at the end pass list settings into an AlertDialogBuilder.
 */
package app

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.widget.ListAdapter
import android.widget.Toast
import com.brivinor.data.ShareProvider
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.SubscriptionTier
import com.brivinor.lightspeed.TierDefaults
import app.dialog.DialogBanner
import app.dialog.IconListAdapter
import app.dialog.IconListDialog
import app.dialog.ProgressDialogController
import app.fileops.FileUtils
import app.hilt.fragments.DialogDismissListener
import app.media3.VaultMediaItem
import app.multi.MultiTypeHolder
import ui.AlertDialogBuilder
import androidx.appcompat.app.AppCompatActivity as HostActivity
import app.dispatch.CodeUtils
import java.io.File
import java.util.Random

/**
 * Shares the selected media items.
 *
 * Each item is registered with [ShareProvider] to obtain a shareable URI, and a MIME type
 * is derived from the file extensions ("video", "image" or "*", or multipart/mixed when
 * the major types differ). A single item is offered in a custom target list when any app
 * handles SEND_MSG; otherwise a system chooser is started.
 */
class ShareIntentRunnable(
    val items: ArrayList<VaultMediaItem>,
    val activity: HostActivity,
    host: ShareHost,
    val chooserCallback: ProgressDialogController
) : Runnable {

    override fun run() {
        val uris_list = ArrayList<Parcelable>()
        val files_list = ArrayList<File>()
        val iterator = items.iterator()
        val act = activity
        while (iterator.hasNext()) {
            val item = iterator.next()
            uris_list.add(ShareProvider.addSharedItem(act, item))
            // Every item must have an originalFile; a null one throws here, after the earlier
            // items are already registered with ShareProvider.
            files_list.add(item.originalFile!!)
        }

        // Pick "video", "image" or "*" as the major type; differing major types
        // give multipart/mixed, differing extensions give a "*" subtype.
        val itr = files_list.iterator()
        var share_mime_type: String
        var type_prefix: String? = null
        var last_extension: String? = null
        while (true) {
            if (!itr.hasNext()) {
                share_mime_type = CodeUtils.concatThree(type_prefix, "/", last_extension)
                break
            }
            val file = itr.next()
            val name = file.name
            val extension: String = FileUtils.getExtension(name)
            var mt: String = "*"
            if (FileUtils.isVideoExtension(extension)) {
                mt = "video"
            } else if (FileUtils.isImageExtension(extension)) {
                mt = "image"
            }
            if (type_prefix == null) {
                type_prefix = mt
                last_extension = extension
            } else if (!mt.equals(type_prefix, ignoreCase = true)) {
                share_mime_type = "multipart/mixed"
                break
            } else {
                if (!extension.equals(last_extension, ignoreCase = true)) {
                    last_extension = "*"
                }
            }
        }

        var intent: Intent? = null
        val send_intent = Intent()
        // For every tier other than PRO, one string from share_messages is picked at random, with
        // the generator seeded from the clock, and sent as both sms_body and EXTRA_TEXT.
        if (TierDefaults.defaultTier != SubscriptionTier.PRO) {
            val share_body = activity.getResources().getStringArray(R.array.share_messages)
            val textContent = share_body[Random(System.currentTimeMillis())
                .nextInt(share_body.size)]
            send_intent.putExtra("sms_body", textContent)
            send_intent.putExtra("android.intent.extra.TEXT", textContent)
        }

        // Several URIs go out as a list under EXTRA_STREAM with SEND_MULTIPLE. With no URIs, the
        // intent gets no action or stream and still goes to the chooser.
        if (uris_list.size > 1) {
            send_intent.setAction("android.intent.action.SEND_MULTIPLE")
            send_intent.setType(share_mime_type)
            send_intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris_list)
            intent = send_intent
        } else if (uris_list.size == 1) {
            send_intent.setType(share_mime_type)
            send_intent.putExtra("android.intent.extra.STREAM", uris_list.get(0))
            // Handlers are queried with SEND_MSG first and the action is then switched to SEND;
            // buildShareTargets clones the intent for each match, so the first targets keep
            // SEND_MSG.
            send_intent.setAction("android.intent.action.SEND_MSG")

            val botAction = buildShareTargets(send_intent, this.activity)
            send_intent.setAction("android.intent.action.SEND")
            // The custom dialog is shown only when some app handles SEND_MSG, listing those
            // targets followed by the SEND ones; intent then stays null, so no chooser starts.
            if (botAction.size > 0) {
                botAction.addAll(buildShareTargets(send_intent, this.activity))
                val iconDialog = IconListDialog()
                val fragmentActivity: HostActivity = activity
                iconDialog.context = fragmentActivity
                val listAdapter = IconListAdapter()
                iconDialog.adapter = listAdapter
                val packageManager: PackageManager = fragmentActivity.packageManager
                for (target in botAction) {
                    val resolveInfo: ResolveInfo = target.resolveInfo
                    val application = resolveInfo.loadLabel(packageManager)
                    val drawable: Drawable = resolveInfo.activityInfo.loadIcon(packageManager)
                    // Each banner stores the target's position in botAction along with its label
                    // and icon.
                    val index = botAction.indexOf(target)
                    val adapter = iconDialog.adapter!!
                    val banner = DialogBanner(application, drawable, index)
                    adapter.items.add(banner)
                }
                val multiTypeHolder = MultiTypeHolder(10, botAction, fragmentActivity)
                iconDialog.binding = multiTypeHolder
                val string: String = activity.getString(R.string.share)
                val builder = AlertDialogBuilder(iconDialog.context!!)
                builder.setTitle(string)
                val adapter = iconDialog.adapter
                val dialogDismissListener = DialogDismissListener(6, iconDialog)
                val dialogFragment1 = builder.params
                dialogFragment1.adapter = adapter
                dialogFragment1.listener = dialogDismissListener
                val dialog: Dialog = builder.create()
                // iconDialog listens for both the cancel and the dismiss of the dialog.
                dialog.setOnCancelListener(iconDialog)
                dialog.setOnDismissListener(iconDialog)
                activity.runOnUiThread { dialog.show() }
            } else {
                intent = send_intent
            }
        } else {
            intent = send_intent
        }

        // Dismissed on every path, the custom-dialog one included, before any chooser is launched.
        chooserCallback.dismiss()
        if (intent != null) {
            try {
                // The result comes back under request code 2. If no activity can take the chooser,
                // the no_share_apps message shows as a long toast.
                val title_intent = Intent.createChooser(intent, activity.getText(R.string.share))
                activity.startActivityForResult(title_intent, 2)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(App.getContext(), R.string.no_share_apps, Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        fun buildShareTargets(intent: Intent, activity: HostActivity): ArrayList<ShareTarget> {
            val list = ArrayList<ShareTarget>()
            val list_intent: List<ResolveInfo> = activity.getPackageManager().queryIntentActivities(intent, 65536)
            for (info in list_intent) {
                // Each target gets its own clone, so later changes to the shared intent, such as
                // the switch to SEND, do not reach targets already built.
                list.add(ShareTarget((intent.clone() as Intent), info))
            }
            return list
        }
    }
}

/**
 * The list parameters that the chooser sets one by one; together they go to the builder's list.
 */
private class ListParams(private val builder: AlertDialogBuilder) {
    /**
     * Each setter passes both current values to setAdapter, so the later assignment carries both
     * and the order of setting does not matter; while only one is set, the other goes as null.
     */
    var adapter: ListAdapter? = null
        set(value) {
            field = value
            builder.setAdapter(value, listener)
        }
    var listener: DialogInterface.OnClickListener? = null
        set(value) {
            field = value
            builder.setAdapter(adapter, value)
        }
}

/**
 * Returns a new ListParams on every access. Setting the adapter on one instance and the listener
 * on another would pass null for the missing value, so both are set through one stored reference.
 */
private val AlertDialogBuilder.params: ListParams
    get() = ListParams(this)
