/*
 * Runs one of several jobs chosen by an integer task code, casting the three untyped arguments to
 * the types that code expects. Code 0 moves leftover files from a temp folder into the vault while
 * reporting progress, and code 5 counts down a batch of cache updates. Codes 10 and 16 refill
 * lists and notify observers, and code 11 fills a folder node. Codes 12 and 13 decode animated
 * thumbnails off the UI thread, then post a new DispatchTask with code 14 or 15 that sets the
 * drawable on the UI thread. Both sides check the view's tag, so a rebound view never gets another
 * item's image.
 */
package app.hilt.fragments

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.brivinor.di.settings.SettingsDataStore
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.StoragePaths
import com.brivinor.lightspeed.VaultImporter
import com.brivinor.settings.MediaSettingsFragment
import app.dialog.ProgressDialogController
import app.fileops.DocumentFileCache
import app.fileops.DocumentFileWrapper2
import app.fileops.InputStreamHolder
import app.media3.FolderNode
import media.GifFrameListener
import app.media3.ItemQuery
import app.media3.MediaCache
import app.media3.SafeItemList
import app.media3.ThumbnailLoader
import java.io.FileInputStream as VaultFileInputStream
import app.media3.VaultMediaItem
import app.provider.AsyncMediaUpdater
import app.support.AppUtils as StreamUtils
import ui.UiTask
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.PhantomReference
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifDrawableBuilder
import java.lang.ref.ReferenceQueue

/**
 * The task code fixes what arg1, arg2 and arg3 must be; a wrong argument type fails with a
 * ClassCastException at the cast.
 */
class DispatchTask(
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val taskId: Int
) : () -> Any?, Runnable {

    override fun run() {
        invoke()
    }

    companion object {
        /**
         * Decoded GIF thumbnails with the stream they read from, queued for closing once dropped.
         */
        val referenceQueue = ReferenceQueue<Any>()
    }

    /**
     * Every handled code returns Unit, and any other code throws IllegalStateException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (taskId) {
        0 -> {
            val fragment = arg1 as MediaSettingsFragment
            val progressController = arg2 as ProgressDialogController
            val callbackTarget = arg3
            val settings = fragment.settings as SettingsDataStore
            val oldRootDir = settings.getDataDirectory()
            val tempDir = DocumentFileCache()
            val map = tempDir.loadDirectory(File(oldRootDir, ".temp"))
            // If the map is null or empty, the loop is skipped, but the flag is still saved and
            // the dialog is still dismissed.
            if (map != null && !map.isEmpty()) {
                val vaultId = settings.vaultId
                val cr = fragment.requireActivity().contentResolver
                // The total is the number of entries, and progress is set after every file,
                // including deleted ones, so the count reaches the total when the loop ends.
                progressController.setTotal(map.size)
                progressController.scheduleTimeout()
                var count = 0
                val iterator = map.values.iterator()
                while (iterator.hasNext()) {
                    val file = iterator.next() as DocumentFileWrapper2
                    // Files of 32 bytes or less are deleted instead of imported, and a failed
                    // delete is ignored.
                    if (file.getLength(false) <= 32) {
                        try {
                            file.delete()
                        } catch (e: Exception) {
                            // leftovers that cannot be deleted are skipped
                        }
                    } else {
                        var doc: InputStreamHolder? = null
                        try {
                            doc = InputStreamHolder.getInputStreamHolder(file.file)
                            // The holder's isDocumentTree flag picks the recovered photo or video
                            // directory as the destination.
                            val dir = if (doc.isDocumentTree)
                                StoragePaths.recoveredPhotoFile
                            else
                                StoragePaths.recoveredVideoFile
                            val item = VaultMediaItem(file, dir)
                            if (item.isAnimatedGif()) {
                                val originalPath = item.originalFile!!.path
                                // Replaces the last four characters with ".gif", so "/x/a.jpg"
                                // becomes "/x/a.gif".
                                val newPath = originalPath.substring(0, originalPath.length - 4) + ".gif"
                                item.setPath(File(newPath), false)
                            }
                            VaultMediaItem.moveToVault(item, cr!!, vaultId)
                        } catch (e2: IOException) {
                            // An IOException skips only this file; the holder is closed in finally
                            // either way, and the progress count still advances.
                            e2.printStackTrace()
                        } finally {
                            StreamUtils.closeQuietly(doc)
                        }
                    }
                    count++
                    progressController.setProgress(count)
                }
            }
            // This flag is saved after every run, even when no files were found.
            settings.saveBoolean("fullscan_required", true)
            if (VaultImporter.settings.value.enabled()) {
                // The UiTask with code 6 is posted to the UI thread only when the importer setting
                // is enabled.
                App.runOnUIThread(UiTask(callbackTarget, 6))
            }
            progressController.dismiss()
            Unit
        }

        5 -> {
            val selected = arg1 as VaultMediaItem
            val workKey = arg2 as AsyncMediaUpdater
            val remaining = arg3 as AtomicInteger
            MediaCache.processNext(selected, workKey)
            // Every task in a batch shares one counter, and the task that brings it to 0 finishes
            // the batch. With a counter of 3, whichever task runs third calls processNext and
            // clears scanInProgress, whatever order the tasks finish in.
            if (remaining.decrementAndGet() < 1) {
                workKey.processNext()
                VaultImporter.scanInProgress.set(false)
            }
            Unit
        }

        10 -> {
            val cache = arg1 as SafeItemList
            val src = arg2 as ArrayList<Any?>
            val slot = arg3 as SafeItemList
            // The list that is refilled and the list whose observable is notified come from
            // separate arguments and may be different objects.
            cache.clear()
            cache.addAll(src)
            slot.observable.notifyChanged()
            Unit
        }

        11 -> {
            val model = arg1 as FolderNode
            model.files = arg2 as ArrayList<VaultMediaItem>
            model.subfolders = arg3 as ArrayList<FolderNode>
            // Runs after both lists are assigned, so the size reflects the new files and
            // subfolders.
            model.refreshSize()
            Unit
        }

        12 -> {
            val basic = arg1 as VaultMediaItem
            val iv = arg2 as ImageView
            val thunb = arg3 as File
            // Decodes only if the view still carries this item as its tag and the item is animated
            // or in the vault.
            if (basic == iv.tag && (basic.isAnimated.value || basic.isEncrypted())) {
                var stream: VaultFileInputStream? = null
                try {
                    var source: Any? = null
                    val drawable: GifDrawable
                    // Items outside the vault are decoded straight from their content Uri; the
                    // others are read fully into memory from the thumbnail file.
                    if (!basic.isHidden() && !basic.isEncrypted()) {
                        val uri = basic.getUri()
                        val contentResolver = App.getContext().contentResolver
                        val builder = GifDrawableBuilder()
                        builder.from(contentResolver, uri)
                        drawable = builder.build()
                    } else {
                        stream = VaultFileInputStream(thunb)
                        // .vdata files carry an 8-byte prefix before the image data
                        if (".".plus(thunb.extension).endsWith(".vdata", false)) {
                            stream.skip(8L)
                        }
                        val builder = GifDrawableBuilder()
                        builder.from(stream.readBytes())
                        drawable = builder.build()
                        // The stream is closed as soon as the bytes are read, because the drawable
                        // is built from the byte array.
                        StreamUtils.closeQuietly(stream)
                        source = stream
                    }
                    // Registers the drawable together with its stream on the cleanup queue
                    PhantomReference(Pair(drawable, source), referenceQueue)
                    // Hands the drawable to code 14, which applies it on the UI thread.
                    App.runOnUIThread(DispatchTask(basic, iv, drawable, 14))
                } catch (e: Exception) {
                    StreamUtils.closeQuietly(stream)
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                } catch (e: Error) {
                    StreamUtils.closeQuietly(stream)
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            Unit
        }

        13 -> {
            val tar = arg1 as ImageView
            val domain = arg2 as ThumbnailLoader
            val img = arg3 as File
            // Compares the tag before decoding, so a view that is already rebound costs no decode.
            if (tar.tag == domain.viewTag) {
                try {
                    // For a document-tree holder, the whole file is copied into a buffer while the
                    // holder is open. For a plain file, the source refers to the File itself, and
                    // decodeDrawable reads it after the holder is closed.
                    val source = InputStreamHolder.getInputStreamHolder(img).use { holder ->
                        if (holder.isDocumentTree) {
                            ImageDecoder.createSource(ByteBuffer.wrap(holder.readBytes()))
                        } else {
                            ImageDecoder.createSource(img)
                        }
                    }
                    val drawable = ImageDecoder.decodeDrawable(source)
                    // Only animated results are posted, so a still image is dropped and the view
                    // keeps what it shows.
                    if (drawable is AnimatedImageDrawable) {
                        val path = img.path
                        val cachePath = App.getContext().cacheDir.path
                        // Only files under the app's cache directory get their modification time
                        // reset to now.
                        if (path.startsWith(cachePath, false)) {
                            img.setLastModified(System.currentTimeMillis())
                        }
                        // The animation is started here, before posting, so it is already running
                        // when code 15 sets it.
                        drawable.start()
                        App.runOnUIThread(DispatchTask(tar, domain, drawable, 15))
                    }
                } catch (e: ImageDecoder.DecodeException) {
                    // not decodable, the view keeps its current image
                } catch (e: FileNotFoundException) {
                    // file is gone, the view keeps its current image
                } catch (e: IOException) {
                    // not readable, the view keeps its current image
                }
            }
            Unit
        }

        14 -> {
            val basicItem = arg1 as VaultMediaItem
            val imageView = arg2 as ImageView
            val drawable = arg3 as GifDrawable
            // The tag is checked again on the UI thread because the view may have been rebound
            // after the decode. A drawable that is not used is recycled unless it already is.
            if (basicItem == imageView.tag) {
                imageView.setImageDrawable(drawable)
                // The listener reaches the view only through a WeakReference, so it does not keep
                // the view alive.
                val frame = WeakReference(imageView)
                drawable.addAnimationListener(GifFrameListener(frame, drawable))
            } else if (!drawable.isRecycled) {
                drawable.recycle()
            }
            Unit
        }

        15 -> {
            val unique = arg1 as ImageView
            val singleRail = arg2 as ThumbnailLoader
            val drawGroup = arg3 as Drawable
            // Same tag check as code 13, repeated because the view may have changed while the task
            // was queued.
            if (unique.tag == singleRail.viewTag) {
                unique.setImageDrawable(drawGroup)
            }
            Unit
        }

        16 -> {
            val cursor = arg1 as ItemQuery
            val src = arg2 as ArrayList<Any?>
            // The clear and the refill happen under the cursor's lock, so code that synchronizes
            // on it never sees a half-filled list. The notification is sent after the lock is
            // released.
            synchronized(cursor) {
                cursor.clear()
                cursor.addAll(src as ArrayList<VaultMediaItem>)
            }
            cursor.observable.notifyChanged()
            Unit
        }

        else -> {
            throw IllegalStateException("taskId $taskId")
        }
    }
}

/**
 * The item's state as the thumbnail tasks ask for it.
 */
private fun VaultMediaItem.isAnimatedGif(): Boolean = isGif && computeIsAnimatedGif()

private val VaultMediaItem.isAnimated: Lazy<Boolean>
    get() = lazyOf(isAnimatedGif())

private fun VaultMediaItem.isEncrypted(): Boolean = isInVault

private fun VaultMediaItem.isHidden(): Boolean = isInVault

private fun VaultMediaItem.getUri(): android.net.Uri = contentUri

private val InputStreamHolder.isDocumentTree: Boolean
    get() = flag
