/*
 * Runs one small job chosen by kind on the object passed as target: refreshing a vault list
 * adapter, importing shared media URIs, showing a long toast, or pruning empty directories. Kind
 * 15 reads stream URIs from the mover activity's intent, holds read grants while trying each
 * handler, reports failure to Crashlytics, and passes the result to TaskRunner2 on the UI thread.
 * Any other kind does nothing.
 */
package app.dispatch2

import android.content.Intent
import android.media.UnsupportedSchemeException
import android.net.Uri
import android.os.Looper
import android.widget.Toast
import com.brivinor.lightspeed.ImportResult
import com.brivinor.sharetohide.MediaMoverActivity
import app.vaultlist.VaultListAdapter
import app.media.loader.ContentUriMediaLoader
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.fileops.DocumentFileWrapper
import app.fileops.DocumentFileWrapper2
import app.fileops.StorageEntry

/**
 * Runs one of several actions picked by kind; target must have the type that kind casts to, or run
 * throws ClassCastException. (The kinds of the library callbacks merged into this class are not
 * kept: the build has those libraries.)
 */
class ActivityComponent : Runnable {
	val kind: Int
	val target: Any?

	constructor(kind: Int, parent: Any?) {
		this.kind = kind
		target = parent
	}

	override fun run() {
		when (kind) {
			11 -> (target as VaultListAdapter).notifyDataSetChanged()

			15 -> {
				val activity = target as MediaMoverActivity

				// Looper.prepare throws if this thread already has a Looper, so kind 15 must run
				// on a thread that has none.
				Looper.prepare()
				val action = activity.intent.action
				val intentUris = ArrayList<Uri>()
				// Read grants are taken below only when the incoming intent itself carries the
				// read-grant flag.
				val persist = (activity.intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0
				if (Intent.ACTION_SEND_MULTIPLE == action) {
					val streamUris = activity.intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
					if (streamUris != null) {
						intentUris.addAll(streamUris)
					}

				} else {
					// For any action other than ACTION_SEND_MULTIPLE, a single EXTRA_STREAM is
					// used, and only when it really is a Uri.
					val value = activity.intent.extras?.get(Intent.EXTRA_STREAM)
					val imageUri = if (value is Uri) value else null
					if (imageUri != null) {
						intentUris.add(imageUri)
					}
				}

				if (persist) {
					for (uri in intentUris) {
						try {
							activity.contentResolver.takePersistableUriPermission(uri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION)
						}
						catch (ignored: SecurityException) {
						}

					}
				}


				var resultLoader: ImportResult? = null
				// Handlers are tried in order until one reports no failures; if none does, the
				// last handler's result is kept, and it may be null.
				for (loader in activity.handlers) {
					resultLoader = loader.loadFromUris( intentUris)
					if (resultLoader!= null && resultLoader.failedCount == 0)
						break
				}

				// If both handlers return failedCount 2, this branch replaces that with a fresh
				// result whose failedCount is 1.
				if (resultLoader == null || resultLoader.failedCount != 0) {
					val errorReporter = FirebaseCrashlytics.getInstance()
					if (intentUris.isNotEmpty()) {
						val firstUri = intentUris[0]
						// The authority is logged only when the first URI has one.
						val authority = firstUri.authority
						if (authority != null) errorReporter.log(authority)
					}
					errorReporter.recordException(UnsupportedSchemeException("app not yet supported"))
					resultLoader = ImportResult()
					resultLoader.failedCount++
				}

				// Release is attempted for every URI, even when none was taken, and a
				// SecurityException is ignored.
				for (uri in intentUris) {
					try {
						activity.contentResolver.releasePersistableUriPermission(uri,
							Intent.FLAG_GRANT_READ_URI_PERMISSION)
					} catch (ignored: SecurityException) {
					}

				}
				activity.runOnUiThread(TaskRunner2(intentUris, resultLoader, activity, 5))
			}

			16 -> Toast.makeText((target as ContentUriMediaLoader).activity,
				"Unable to access Google Photos content. Try selecting the media directly from Vaulty instead.",
				Toast.LENGTH_LONG).show()

			21 -> {
				val wrapper = target as DocumentFileWrapper2

				var holder: StorageEntry? = wrapper
				if (!(holder as DocumentFileWrapper).isDirectory())
					holder = holder.getParentFile2()

				// Starting from a directory, or from a file's parent, each empty directory is
				// deleted, climbing upward until a non-empty one or a null parent is reached.
				while(holder != null && holder.listFiles2().isEmpty()) {
					holder.delete()
					holder = holder.getParentFile2()
				}
			}
		}

	}


}
