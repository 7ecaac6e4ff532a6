package app.hilt.fragments

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.compose.foundation.gestures.j1_2
import androidx.compose.foundation.lazy.layout.Y_2
import androidx.compose.runtime.O0_2
import androidx.compose.runtime.S0_2
import androidx.compose.runtime.d0_2
import androidx.compose.runtime.h0_2
import androidx.compose.ui.node.f0_2
import com.brivinor.database.DatabaseWorker
import com.brivinor.di.settings.SettingsDataStore
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.StoragePaths
import com.brivinor.lightspeed.VaultImporter
import com.brivinor.main.MainActivity
import com.brivinor.settings.MediaSettingsFragment
import app.dialog.ProgressDialogController
import app.dialog.ProgressDialogManager
import app.fileops.DocumentFileCache
import app.fileops.DocumentFileWrapper2
import files.InputStreamHolder
import app.media3.FolderNode
import media.GifFrameListener
import app.media3.ItemQuery
import media.MediaAdapter
import app.media3.MediaCache
import media.OrderResolver
import app.media3.SafeItemList
import app.media3.ThumbnailLoader
import media.VaultFileInputStream
import app.media3.VaultMediaItem
import playlist.SelectionModel
import app.provider.AsyncMediaUpdater
import streams.StreamUtils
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

/**
 * A single callable that runs one of several tasks chosen by taskId. The meaning and type of
 * arg1..arg3 differ per branch, and each branch casts them directly, so passing the wrong types
 * for a taskId throws ClassCastException when invoke runs rather than when the task is built.
 */
class DispatchTask(
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val taskId: Int
) : () -> Any? {

    /**
     * Always selects task 4, and the reference argument is not kept.
     */
    constructor(
        composer: androidx.compose.runtime.u_2,
        changeList: w0.a_2,
        reader: O0_2,
        reference: d0_2
    ) : this(composer, changeList, reader, 4)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (taskId) {
        0 -> {
            val fragment = arg1 as MediaSettingsFragment
            val progressController = arg2 as ProgressDialogController
            val callbackTarget = arg3
            val settings = fragment.settings as SettingsDataStore
            val oldRootDir = settings.getDataDirectory()
            val tempDir = DocumentFileCache()
            val map = tempDir.createUniqueFile(File(oldRootDir, ".temp"))
            if (map != null && !map.isEmpty()) {
                val vaultId = settings.vaultId
                val cr = fragment.U().contentResolver
                progressController.setTotal(map.size)
                progressController.scheduleTimeout()
                var count = 0
                val iterator = map.values.iterator()
                while (iterator.hasNext()) {
                    val file = iterator.next() as DocumentFileWrapper2
                    // Files of 32 bytes or less are deleted instead of recovered. A failed delete
                    // is ignored, and the file still counts toward progress.
                    if (file.getLength(false) <= 32) {
                        try {
                            file.delete()
                        } catch (e: Exception) {
                            // leftovers that cannot be deleted are skipped
                        }
                    } else {
                        var doc: InputStreamHolder? = null
                        try {
                            doc = file.openInputStream()
                            // A document-tree stream goes to the recovered photo location, and
                            // anything else goes to the recovered video location.
                            val dir = if (doc.isDocumentTree)
                                StoragePaths.recoveredPhotoFile
                            else
                                StoragePaths.recoveredVideoFile
                            val item = VaultMediaItem(file, dir)
                            if (item.isAnimatedGif()) {
                                val originalPath = item.originalFile!!.path
                                // Swaps the last four characters of the path for ".gif", so
                                // "x/a.tmp" becomes "x/a.gif". A path shorter than four characters
                                // throws StringIndexOutOfBoundsException.
                                val newPath = originalPath.substring(0, originalPath.length - 4) + ".gif"
                                item.setPath(File(newPath), false)
                            }
                            VaultMediaItem.moveToVault(item, cr!!, vaultId)
                        } catch (e2: IOException) {
                            e2.printStackTrace()
                        } finally {
                            StreamUtils.closeQuietly(doc)
                        }
                    }
                    // Counted for deleted, moved and failed files alike, so progress ends at
                    // map.size.
                    count++
                    progressController.setProgress(count)
                }
            }
            // Set even when the map is null or empty, so a full scan is requested after every run
            // of this task.
            settings.saveBoolean("fullscan_required", true)
            if (VaultImporter.settings.value.enabled()) {
                App.runOnUIThread(UiTask(callbackTarget, 6))
            }
            progressController.dismiss()
            Unit
        }

        1 -> {
            val wrapper = arg1 as J4.r_2
            val workerId = arg2 as UUID
            val progress = arg3 as A4.l_2
            val idStr = workerId.toString()
            val tag = J4.r_2.c
            A4.B_2.e().a(tag, "Updating progress for $workerId ($progress)")
            val database = wrapper.a
            database.c()
            try {
                // A missing work spec throws here. The catch below logs it and rethrows, and
                // database.j() still runs in the finally.
                val workSpec = database.v().h(idStr)
                    ?: throw IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
                // Progress is stored only while the work is RUNNING. In any other state the call
                // is logged and ignored, but database.o() is still reached.
                if (workSpec.b == A4.J_2.RUNNING) {
                    val workProgress = I4.m_2(idStr, progress)
                    val progressDao = database.u()
                    val roomDatabase = progressDao.q
                    roomDatabase.b()
                    roomDatabase.c()
                    try {
                        (progressDao.X as I4.b_2).f(workProgress)
                        roomDatabase.o()
                    } finally {
                        roomDatabase.j()
                    }
                } else {
                    A4.B_2.e().h(tag, "Ignoring setProgressAsync(...). WorkSpec ($idStr) is not in a RUNNING state.")
                }
                database.o()
                null
            } catch (t: Throwable) {
                A4.B_2.e().d(tag, "Error updating Worker progress", t)
                throw t
            } finally {
                database.j()
            }
        }

        2 -> {
            val node = arg1 as androidx.compose.foundation.gestures.l_2
            val animationState = arg2 as j1_2
            val bringIntoViewSpec = arg3 as androidx.compose.foundation.gestures.f_2
            val requests = node.U0
            // Resumes queued requests from the end while their bounds are unknown or already visible
            while (true) {
                val vector = requests.a
                var size = vector.X
                if (size == 0) {
                    break
                }
                if (size == 0) {
                    throw NoSuchElementException("MutableVector is empty.")
                }
                size--
                val bounds = (vector.b[size] as androidx.compose.foundation.gestures.i_2).a.invoke() as K0.d_2?
                if (if (bounds == null) false else !node.C0(bounds, node.Y0)) {
                    break
                }
                val pending = requests.a
                (pending.n(pending.X - 1) as androidx.compose.foundation.gestures.i_2).b.j(Unit)
            }
            if (node.W0) {
                val focused = node.B0()
                if (focused != null && node.C0(focused, node.Y0)) {
                    node.W0 = false
                }
            }
            animationState.e = androidx.compose.foundation.gestures.l_2.A0(node, bringIntoViewSpec)
            Unit
        }

        3 -> {
            val contentState = arg1 as h0_2<*>
            val keyState = arg2 as h0_2<*>
            val pageCount = arg3 as () -> Int
            androidx.compose.foundation.pager.r_2(
                contentState.value as Function4<*, *, *, *, *>?,
                keyState.value as Function1<*, *>?,
                pageCount()
            )
        }

        4 -> {
            val composer = arg1 as androidx.compose.runtime.u_2
            val changeList = arg2 as w0.a_2
            val reader = arg3 as O0_2
            // Runs the composer against another change list and reader, restoring its state afterwards
            val changeListWriter = composer.O
            val previousChangeList = changeListWriter.b
            try {
                changeListWriter.b = changeList
                val previousReader = composer.I
                val previousNodeCounts = composer.p
                val previousNodeCountOverrides = composer.x
                // Cleared so the nested pass starts without the outer counts. The finally blocks
                // put back the writer flag, the reader, these two fields and the change list in
                // reverse order, even if composer.B throws.
                composer.p = null
                composer.x = null
                try {
                    composer.I = reader
                    val previousImplicitRootStart = changeListWriter.e
                    try {
                        changeListWriter.e = false
                        composer.B(null, null)
                    } finally {
                        changeListWriter.e = previousImplicitRootStart
                    }
                } finally {
                    composer.I = previousReader
                    composer.p = previousNodeCounts
                    composer.x = previousNodeCountOverrides
                }
            } finally {
                changeListWriter.b = previousChangeList
            }
            Unit
        }

        5 -> {
            val selected = arg1 as VaultMediaItem
            val workKey = arg2 as AsyncMediaUpdater
            val remaining = arg3 as AtomicInteger
            MediaCache.processNext(selected, workKey)
            // Only the task that takes the counter below 1 runs processNext and clears
            // scanInProgress. With a counter of 3, only the third finishing task does this. A
            // counter starting at 0 or below triggers it on the first task.
            if (remaining.decrementAndGet() < 1) {
                workKey.processNext()
                VaultImporter.scanInProgress.set(false)
            }
            Unit
        }

        6 -> {
            val result = arg1 as Bitmap
            val tile = arg2 as com.github.drarilio.zoomimage.subsampling.q_2
            val loader = arg3 as d6.E_2
            val sb = StringBuilder("TileManager. loadTile. canceled. bitmap=")
            sb.append(result)
            sb.append(", ")
            sb.append(tile)
            sb.append(". '")
            d6.j.k(loader.b_3, sb, '\'')
        }

        7 -> {
            val intervalContentState = arg1 as androidx.compose.runtime.I_2<*>
            val state = arg2 as f0.r_2
            val scope = arg3 as f0.c_2
            val intervalContent = intervalContentState.value as f0.g_2
            val nearestRange = (state.Z.e as androidx.compose.foundation.lazy.layout.H_2).value as Db.g_2
            val keyIndexMap = Y_2(nearestRange, intervalContent)
            f0.h_2(state, intervalContent, scope, keyIndexMap)
        }

        8 -> {
            val responder = arg1 as h0.e_2
            val rect = h0.e_2.A0(responder, arg2 as f0_2, arg3 as F4.a_2)
            if (rect != null) {
                val node = responder.Q0
                if (node.Y0 == o1.l_2.Zero) {
                    d0.a_2.c("Expected BringIntoViewRequester to not be used before parents are placed.")
                }
                rect.g(-node.E0(rect, node.Y0))
            } else {
                null
            }
        }

        9 -> {
            val selectedItems = arg1 as ArrayList<VaultMediaItem>
            val selectionModel = arg2 as SelectionModel
            val selected = arg3 as ArrayList<VaultMediaItem>
            AtomicInteger(0)
            AtomicInteger(1)
            val running = AtomicBoolean(true)
            // Deletion runs only for a non-empty list, and a missing activity throws
            // NullPointerException here. The selection is cleared and the adapter reloaded either
            // way.
            if (selectedItems.size > 0) {
                val activity = MainActivity.getVaultActivity()?.get()
                DatabaseWorker.deleteMultiple(activity!!, selectedItems[0].isHidden(), selectedItems)
            }
            SelectionModel.removeItems(selected)
            selectionModel.clearSelection()
            running.getAndSet(false)
            ProgressDialogManager.onTaskDone()
            (selectionModel.adapterData.e() as MediaAdapter).reload()
            Unit
        }

        10 -> {
            val cache = arg1 as SafeItemList
            val src = arg2 as ArrayList<Any?>
            val slot = arg3 as SafeItemList
            cache.clear()
            cache.addAll(src)
            // Copied only after the cache holds the new items, so observers notified next see
            // matching contents and version.
            slot.version = slot.source.version
            slot.observable.notifyChanged()
            Unit
        }

        11 -> {
            val model = arg1 as FolderNode
            model.folders = arg2 as ArrayList<Any?>
            model.items = arg3 as ArrayList<Any?>
            model.sortFolders()
            model.sortItems()
            model.adapter.c()
            Unit
        }

        12 -> {
            val basic = arg1 as VaultMediaItem
            val iv = arg2 as ImageView
            val thunb = arg3 as File
            // Skips the work if the view has been rebound to another item, or if the item is
            // neither animated nor encrypted.
            if (basic == iv.tag && (basic.isAnimated.value || basic.isEncrypted())) {
                var stream: VaultFileInputStream? = null
                try {
                    var source: Any? = null
                    val drawable: pl.droidsonroids.gif.c_2
                    // Visible, unencrypted items are decoded from their content URI. Hidden or
                    // encrypted ones are decoded from the thumbnail file through a
                    // VaultFileInputStream.
                    if (!basic.isHidden() && !basic.isEncrypted()) {
                        val uri = basic.getUri()
                        val contentResolver = App.getContext().contentResolver
                        val builder = MediaCache.gifBuilder.value
                        builder.a = pl.droidsonroids.gif.f_2(contentResolver, uri)
                        drawable = builder.a()
                    } else {
                        stream = VaultFileInputStream(thunb)
                        // .vdata files carry an 8-byte prefix before the image data
                        if (Jc.w_2.P(".".plus(vb.i_2.C(thunb)), ".vdata", false)) {
                            stream.skip(8L)
                        }
                        val builder = MediaCache.gifBuilder.value
                        builder.a = pl.droidsonroids.gif.e_2(stream)
                        drawable = builder.a()
                        // Only the file path sets a source. For URI-decoded items the pair holds
                        // null in its place.
                        source = stream
                    }
                    // Registers the drawable together with its stream on the cleanup queue
                    PhantomReference(Pair(drawable, source), MediaCache.referenceQueue)
                    // The UI-thread task checks the view tag again, because the view can be
                    // rebound while decoding runs.
                    App.runOnUIThread(DispatchTask(basic, iv, drawable, 14))
                } catch (e: Exception) {
                    StreamUtils.closeQuietly(stream)
                    e.printStackTrace()
                    p8.c_2.a().b(e)
                } catch (e: Error) {
                    StreamUtils.closeQuietly(stream)
                    e.printStackTrace()
                    p8.c_2.a().b(e)
                }
            }
            Unit
        }

        13 -> {
            val tar = arg1 as ImageView
            val domain = arg2 as ThumbnailLoader
            val img = arg3 as File
            // Works only while the view still belongs to this loader, and the UI-thread step
            // checks this again.
            if (tar.tag == domain.viewTag) {
                try {
                    // use closes the holder once the source exists. A document-tree file is read
                    // fully into memory, while any other file is read by the decoder from the
                    // path.
                    val source = InputStreamHolder.getInputStreamHolder(img).use { holder ->
                        if (holder.isDocumentTree) {
                            ImageDecoder.createSource(ByteBuffer.wrap(holder.readBytes()))
                        } else {
                            ImageDecoder.createSource(img)
                        }
                    }
                    val drawable = ImageDecoder.decodeDrawable(source)
                    // Still images are dropped, so only animated results replace what the view
                    // shows.
                    if (drawable is AnimatedImageDrawable) {
                        val path = img.path
                        val cachePath = App.getContext().cacheDir.path
                        if (Jc.w_2.V(path, cachePath, false)) {
                            img.setLastModified(System.currentTimeMillis())
                        }
                        drawable.start()
                        App.runOnUIThread(DispatchTask(tar, domain, drawable, 15))
                    }
                } catch (e: ImageDecoder.DecodeException) {
                    // not decodable, the view keeps its current image
                } catch (e: FileNotFoundException) {
                    // file is gone, the view keeps its current image
                }
            }
            Unit
        }

        14 -> {
            val basicItem = arg1 as VaultMediaItem
            val imageView = arg2 as ImageView
            val drawable = arg3 as pl.droidsonroids.gif.c_2
            // Runs on the UI thread. The drawable is shown only if the view still carries this
            // item.
            if (basicItem == imageView.tag) {
                imageView.setImageDrawable(drawable)
                val frame = WeakReference(imageView)
                // The listener holds the view through a WeakReference, so a registered listener
                // does not by itself keep a discarded view alive.
                drawable.J0.add(GifFrameListener(frame, drawable))
            } else if (!drawable.b()) {
                drawable.c()
            }
            Unit
        }

        15 -> {
            val unique = arg1 as ImageView
            val singleRail = arg2 as ThumbnailLoader
            val drawGroup = arg3 as Drawable
            // Rechecked on the UI thread because the view may have been reused since decoding.
            if (unique.tag == singleRail.viewTag) {
                unique.setImageDrawable(drawGroup)
            }
            Unit
        }

        16 -> {
            val cursor = arg1 as ItemQuery
            val src = arg2 as ArrayList<Any?>
            val proj = arg3 as OrderResolver
            cursor.clear()
            cursor.addAll(src)
            // The order comes from the first sort key only. An empty sorts list throws
            // IndexOutOfBoundsException.
            cursor.currentOrder = proj.orderFor(cursor.query.sorts[0].key)
            cursor.observable.notifyChanged()
            Unit
        }

        else -> {
            // Handles every taskId outside 0 to 16.
            val anchor = arg1 as androidx.compose.runtime.a_2?
            val writer = arg2 as S0_2
            val sourceInformation = arg3 as w0.J_2
            if (anchor != null) {
                // Runs only when an anchor is given. Otherwise the writer is used as it stands.
                writer.a(writer.c(anchor) - writer.t)
            }
            val list = com.google.android.gms.internal.auth.P_2.d(writer, null, writer.t, null)
            val last = ob.o_2.H0(list) as H0.b_2?
            val group = last?.a
            var list1 = sourceInformation.c(group)
            if (group != null && !list1.isEmpty()) {
                val first = ob.o_2.x0(list1) as H0.b_2
                val rest = ob.o_2.t0(1, list1)
                list1 = ob.o_2.M0(com.google.android.gms.internal.measurement.z1_2.F(H0.b_2(null, group)), rest)
            }
            ob.o_2.M0(list, list1)
        }
    }
}
