/*
 * Runs one of several unrelated jobs from a single Runnable, chosen by kind, and casts the three
 * untyped slots to whatever that job needs. Kinds 0 and 1 complete a future's completer from a
 * callable. Kind 5 reports the outcome of a media move and closes the activity. Kind 16 forwards
 * to the share provider, and every other kind loads cursor rows into a media cache. Callers must
 * pass slot objects that match the kind, because each branch casts them directly and a mismatch
 * throws ClassCastException.
 */
package app.dispatch2

import android.content.Context
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.database.StaleDataException
import android.net.Uri
import android.widget.Toast
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.media3.MediaCache
import app.media3.VaultMediaItem
import app.events.EventDispatcher as ShareListener
import com.brivinor.data.ShareProvider
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.HideService
import com.brivinor.lightspeed.ImportResult
import com.brivinor.sharetohide.MediaMoverActivity
import kotlin.jvm.internal.Lambda
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runnable that performs one of several small tasks, selected by [kind], on the objects it holds.
 */
class TaskRunner2(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val atomicBoolean = first as AtomicBoolean
                val callback = second as CallbackToFutureAdapter.Completer<Any?>
                val result = third as Callable<*>
                // When the flag is already true, nothing runs and this task leaves the completer
                // unresolved.
                if (!atomicBoolean.get()) {
                    try {
                        callback.set(result.call())
                    } catch (th: Throwable) {
                        // Any Throwable thrown by call, not only an Exception, fails the future
                        // instead of escaping run.
                        callback.setException(th)
                    }
                }
            }

            1 -> {
                val atomicBoolean2 = first as AtomicBoolean
                val callback2 = second as CallbackToFutureAdapter.Completer<Any?>
                val result2 = third as Lambda<*>
                if (!atomicBoolean2.get()) {
                    try {
                        // This works like kind 0, except that the lambda held in third must also
                        // implement Callable for this cast to succeed.
                        callback2.set((result2 as Callable<*>).call())
                    } catch (th2: Throwable) {
                        callback2.setException(th2)
                    }
                }
            }

            5 -> {
                val arrayList2 = first as ArrayList<*>
                val moveResult = second as ImportResult
                val mediaMoverActivity = third as MediaMoverActivity
                val size = arrayList2.size
                val failedCount = moveResult.failedCount
                val outOfSpaceItems = moveResult.outOfSpace
                // The checks run in priority order: a failure wins over skips, skips win over
                // out-of-space items, and only a clean result reaches the last toast. For example,
                // 2 failed and 3 skipped shows only the failure message.
                if (failedCount > 0) {
                    // The plural form is picked from the number of requested items, not from
                    // failedCount, so 1 failure among 4 items uses the form for 4.
                    Toast.makeText(App.Companion.getContext(), App.Companion.getContext().getResources().getQuantityText(2131886097, size), 1).show()
                } else {
                    if (moveResult.skippedCount > 0) {
                        Toast.makeText(App.Companion.getContext(), App.Companion.getContext().getResources().getQuantityText(2131886095, size), 1).show()
                    } else {
                        if (!outOfSpaceItems.isEmpty()) {
                            val vaultDirectory = (mediaMoverActivity.settings as AppSettings).findVaultDirectory()
                            HideService.Companion.showOutOfSpaceDialog(mediaMoverActivity, vaultDirectory, outOfSpaceItems, mediaMoverActivity.storage)
                        } else {
                            Toast.makeText(App.Companion.getContext(), App.Companion.getContext().getResources().getQuantityText(2131886096, size), 1).show()
                        }
                    }
                }
                // This runs on every path, including right after the out-of-space dialog is
                // requested.
                mediaMoverActivity.finish()
            }

            // The slot order differs here: the context is in second and the media item is in
            // first.
            16 -> ShareProvider.Companion.setAsWallpaperOrContact(second as Context, first as VaultMediaItem, third as ShareListener)

            else -> {
                // This branch is reached by every kind other than 0, 1, 5 and 16.
                val cursor = first as Cursor
                val uri = second as Uri
                val mediaCache = third as MediaCache
                try {
                    // If reading the window throws, the cache keeps its earlier entry for this uri
                    // and no refresh happens. State and stale-data errors are dropped silently,
                    // while index and null errors are only printed.
                    val items = MediaCache.Companion.fillWindow(cursor, uri)
                    // The cache is updated before refreshAll, so listeners read the new entry.
                    mediaCache.resultsByQuery.put(uri, items)
                    mediaCache.refreshAll()
                } catch (e9: IllegalStateException) {
                } catch (e10: StaleDataException) {
                } catch (e11: CursorIndexOutOfBoundsException) {
                    e11.printStackTrace()
                } catch (e12: NullPointerException) {
                    e12.printStackTrace()
                }
            }
        }
    }

    /**
     * Stored as kind 0, which casts result to Callable. Kind 1 is reached only through
     * the primary constructor.
     */
    constructor(atomicBoolean: AtomicBoolean, callback: CallbackToFutureAdapter.Completer<Any?>, result: Callable<*>) : this(atomicBoolean, callback, result, 0)
}
