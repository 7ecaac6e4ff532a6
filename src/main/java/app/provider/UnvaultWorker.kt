/*
 * Copies queued vault media items out to a destination folder, one item at a time on a named queue
 * worker. Each item's path is placed under the task's destination folder and cleaned, then moved
 * off any folder holding a .nomedia file. An existing file is reused only if its bytes equal the
 * source; otherwise a new unique file is made. The copy is checked against the item's known size,
 * and passing items go to the task's item queue and progress count. Read failures show an error
 * dialog; other failures are reported.
 */
package app.provider

import android.text.method.LinkMovementMethod
import android.widget.TextView
import app.actioncenter.ServiceProvider
import app.alert.AlertDialogBuilder
import app.dialog.MessageLevel
import app.dispatch.CodeUtils
import app.fileops.DocumentFileCache
import app.fileops.FileUtils
import app.io.BufferPool
import app.io.PooledBufferedInputStream
import app.io.QueueProcessor
import app.media3.VaultMediaItem
import app.reporting.ErrorReporter
import app.text.StringUtils
import app.ui.ShowDialogTask
import com.brivinor.data.Unvaulter
import com.brivinor.lightspeed.App
import java.io.File
import java.io.IOException
import kotlin.math.min

/**
 * Drains VaultMediaItem entries queued on it, using the Unvaulter task for the destination,
 * indexer, result queue and progress counters.
 */
class UnvaultWorker(val task: Unvaulter) : QueueProcessor<VaultMediaItem>() {
    init {
        setWorkerName("unvault-mover")
    }

    /**
     * One pooled buffer shared by every copy this worker makes, so items must be handled one after
     * another.
     */
    val buffer: ByteArray = BufferPool.newBuffer()
    val fileStore: DocumentFileCache = DocumentFileCache()

    /**
     * Loops until the queue is empty. A failing item is skipped and the loop goes on with the next
     * one.
     */
    override fun processNext() {
        while (queue.size > 0) {
            val media = queue.poll()!! as VaultMediaItem
            val file = media.originalFile!!
            // The item's own path is appended under the destination, so /sdcard/Out plus
            // /DCIM/a.jpg gives /sdcard/Out/DCIM/a.jpg.
            val target = File(task.destinationDir.absolutePath, file.path)

            var sanitized = File(FileUtils.sanitizeFileName(target.path))

            // Find the topmost ancestor folder that contains a .nomedia file
            var targetNomedia: File? = null
            // Walks up to the root and keeps overwriting the match, so the last folder found is
            // the highest one. FileUtils.cache remembers each folder's result across items, so
            // each folder is checked on disk only once.
            var dir: File? = sanitized.parentFile
            while (dir != null) {
                val nomedia = File(dir, ".nomedia")
                val cached = FileUtils.cache[dir]

                if (cached == null) {
                    if (!nomedia.exists()) {
                        FileUtils.cache[dir] = false
                        dir = dir.parentFile
                        continue
                    } else {
                        FileUtils.cache[dir] = true
                    }
                } else if (cached == false) {
                    dir = dir.parentFile
                    continue
                }

                targetNomedia = dir
                dir = dir.parentFile
            }

            // Move the path onto a sibling of that folder, named after it with a trailing space
            if (targetNomedia != null) {
                // For example, with a .nomedia in /sdcard/Out/Pics, the name becomes "Pics " and
                // the path is rebuilt under /sdcard/Out, so the file lands in "/sdcard/Out/Pics
                // /...".
                val folderName = CodeUtils.concatTwo(targetNomedia.name, " ")
                val relativePath = StringUtils.replace(sanitized.path, targetNomedia.path, folderName, false)
                sanitized = File(targetNomedia.parentFile, relativePath)
            }

            // Null when no file is cached at the cleaned path, which leads to a new unique file
            // below.
            var destinationFile = fileStore.getCachedFile(sanitized)

            try {
                val expectedLength = media.dataSize
                val sourceDocument = fileStore.getFileForMediaItem(media)!!

                if (destinationFile == null || !destinationFile.exists()) {
                    destinationFile = fileStore.createUniqueFile(sanitized)!!
                } else {
                    // Keep the existing file only when it matches the source byte by byte
                    var shouldSkip = false
                    // A null stream leaves shouldSkip false, so a new unique file is made.
                    val inputStream = destinationFile.input()
                    if (inputStream != null) {
                        inputStream.use { stream ->
                            PooledBufferedInputStream(stream).use { cachedReader ->
                                sourceDocument.getSource().use { sourceReader ->
                                    shouldSkip = true
                                    // Reads one byte from each stream per pass. The files match
                                    // only if both end together, since -1 from both compares equal
                                    // but -1 against a byte does not.
                                    do {
                                        val cachedByte = cachedReader.read()
                                        val sourceByte = sourceReader.read()
                                        val finished = sourceByte == -1 || cachedByte == -1
                                        shouldSkip = cachedByte == sourceByte
                                    } while (!finished && shouldSkip)
                                }
                            }
                        }
                    }
                    if (!shouldSkip) {
                        destinationFile = fileStore.createUniqueFile(sanitized)!!
                    }
                }

                var bytesCopied: Long = 0
                val source = sourceDocument.getSource()
                source.use {
                    val output = destinationFile.openOutputStream2(false)!!
                    output.use {
                        val bufferRef = buffer

                        // A dataSize of 0 copies nothing. A negative size copies until end of
                        // stream with full buffer reads.
                        if (expectedLength != 0L) {
                            val bufferSize = bufferRef.size
                            var readSize = bufferSize
                            // A known size smaller than the buffer limits the first read. With an
                            // 8192-byte buffer and 10000 bytes, the reads ask for 8192 and then
                            // 1808; readSize then reaches 0 and ends the loop.
                            if (expectedLength > 0 && expectedLength < bufferSize) {
                                readSize = expectedLength.toInt()
                            }
                            while (readSize > 0) {
                                val read = source.read(bufferRef, 0, readSize)
                                if (read == -1) {
                                    break
                                }
                                output.write(bufferRef, 0, read)
                                bytesCopied += read.toLong()

                                if (expectedLength > 0) {
                                    // Recomputed after every read, so a short read still never
                                    // asks for more than is left.
                                    readSize = min(expectedLength - bytesCopied, bufferSize.toLong()).toInt()
                                }
                            }
                        }

                        output.flush()
                    }
                }

                // An item with a known dataSize whose copied byte count differs from it gets no
                // completion record and does not advance progress.
                if (expectedLength >= 0 && bytesCopied != expectedLength) {
                    fileStore.removeFromCache(destinationFile)
                    continue
                }

                // Only items marked as a special format are passed to the task's indexer.
                if (media.isSpecialFormat) {
                    task.indexer.addFile(destinationFile.file)
                }

                // Success record for whatever reads task.itemQueue. failed is set false because
                // only finished copies get here.
                val completed = CompletedItem()
                completed.item = media
                completed.targetFile = destinationFile.file
                completed.failed = false
                task.itemQueue.add(completed)

                val completedCount = task.completedCount.incrementAndGet()
                // Integer percent of the task's pending total, for example 3 completed of 12
                // pending gives 25.
                val progress = completedCount * 100 / task.pendingCount
                task.progressListener?.setProgress(progress)
            } catch (e: IOException) {
                // Forgets the partly written destination, then shows an error dialog on the UI
                // thread. The loop carries on with the next item.
                fileStore.removeFromCache(destinationFile)

                val activityContext = task.activity
                val level = MessageLevel.Error
                val negativeText: Number = 2132017757
                val onNegative = ServiceProvider<Any?>(4)
                val builder = AlertDialogBuilder(activityContext)
                val view = TextView(activityContext)
                view.setText(2132017333)
                view.movementMethod = LinkMovementMethod.getInstance()
                val params = builder.params
                // Picks the dialog icon from the level's ordinal. Here the level is always Error.
                when (level.ordinal) {
                    0 -> params.iconId = android.R.drawable.ic_dialog_alert
                    1 -> params.iconId = android.R.drawable.ic_dialog_alert
                    2 -> {}
                    3 -> params.iconId = 2131231209
                    else -> throw NoWhenBranchMatchedException()
                }
                val horizontalPadding = activityContext.resources.getDimensionPixelSize(2131165361)
                val verticalPadding = activityContext.resources.getDimensionPixelSize(2131165362)
                view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                builder.setView(view)
                builder.setNegativeButton(negativeText.toInt()) { _, _ -> onNegative() }
                App.instance.runOnUIThread(ShowDialogTask(20, activityContext, builder))
            } catch (e: Exception) {
                // Any other failure is handed to the error reporter. The item is dropped without a
                // completion record.
                ErrorReporter.getInstance().report(e)
            }
        }
    }
}

/**
 * Returns the companion object itself, so App.instance.runOnUIThread calls the companion.
 */
private val App.Companion.instance
    get() = this
