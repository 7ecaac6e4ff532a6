/*
 * Runs one startup job chosen by taskId. Id 0 only schedules id 1 on a fresh executor, so the
 * login start in id 1 runs off the calling thread. Id 2 finds media rows with width below 1 and
 * queues one idle-priority DispatchTask per cached image. Any other id syncs the app locales on
 * API 33 and above, and always ends by setting UiDelegate.localesSynced.
 */
package app.tasks3

import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.LocaleList
import app.collection.IndexedSetIterator
import app.delegate.LocaleListFactory
import app.delegate.LocaleManagerAccess
import app.delegate.UiDelegate
import app.delegate.UiDelegateImpl
import app.hilt.fragments.DispatchTask
import app.exec.TaskExecutor
import app.io.BackgroundExecutor
import app.locale.LocaleListWrapper
import app.locale.PlatformLocaleList
import app.localestore.LocaleStorage
import app.media3.MediaCache
import app.provider.AsyncMediaUpdater
import com.brivinor.data.MediaQueries
import com.brivinor.data.Provider
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class BackgroundTask(val context: Context, val taskId: Int) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> {
                // Core size 0, at most one thread and an unbounded queue: the queued task runs on
                // a single worker that exits once idle, since keep-alive is zero.
                val executor = ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
                executor.execute(BackgroundTask(context, 1))
            }

            1 -> {
                LoginMode.start(context, TaskExecutor(0), LoginMode.defaultCallback, false)
            }

            2 -> {
                val average = MediaQueries.lastValue
                val provider = Provider.Companion
                val contentUri = provider.getContentUri()
                val projection = MediaQueries.getMediaProjection(contentUri)
                val resolver = context.contentResolver
                // The projection comes from MediaQueries for this URI, and the selection keeps
                // only rows whose width is below 1.
                val cursor = resolver.query(
                    contentUri,
                    projection,
                    "width<?",
                    arrayOf("1"),
                    null
                )
                val cache = MediaCache.companion
                val uri = provider.getContentUri()

                // fillWindow reads the cursor here, and the cursor is closed right after, so
                // nothing reads it later.
                val cachedImages = cache.fillWindow(cursor!!, uri);

                cursor.close()

                if (!cachedImages.isEmpty()) {
                    // Every DispatchTask shares this counter, which starts at the image count;
                    // with no images nothing is queued.
                    val counter = AtomicInteger(cachedImages.size)
                    val task = AsyncMediaUpdater(context, false)
                    for (image in cachedImages) {
                        // Each task is keyed by its image's media-store id as a string.
                        val task_id = image.mediaStoreId.toString()
                        val rep = DispatchTask(image, task, counter, 5)
                        BackgroundExecutor.instance.addIDLEPriorityTask(task_id,rep)
                    }
                }

            }

            else -> {

                val sdkInt = Build.VERSION.SDK_INT

                // Below API 33 this whole block is skipped, and only the flag at the end is set.
                if (sdkInt >= 33) {
                    val component = ComponentName(context,"androidx.appcompat.app.AppLocalesMetadataHolderService")
                    // 1 is COMPONENT_ENABLED_STATE_ENABLED; once the component is enabled below,
                    // later runs skip the locale work.
                    if (context.packageManager.getComponentEnabledSetting(component) != 1) {
                        val locales: LocaleListWrapper
                        if (sdkInt >= 33) {
                            // The first live delegate that still has a context supplies the locale service
                            var localeManager: Any? = null
                            val iterator = IndexedSetIterator(UiDelegate.activeDelegates)
                            while (iterator.hasNext()) {
                                val delegate = (iterator.next() as WeakReference<*>).get() as UiDelegate? ?: continue
                                val delegateContext = (delegate as UiDelegateImpl).context ?: continue
                                localeManager = delegateContext.getSystemService("locale")
                                break
                            }
                            // If no live delegate with a context is found, the locales count as
                            // empty.
                            locales = if (localeManager != null) {
                                val list: LocaleList = LocaleManagerAccess.getApplicationLocales(localeManager)
                                LocaleListWrapper(PlatformLocaleList(list))
                            } else {
                                LocaleListWrapper.EMPTY
                            }
                        } else {
                            locales = UiDelegate.requestedLocales ?: LocaleListWrapper.EMPTY
                        }

                        // Stored tags go to the platform locale manager only when the app has no
                        // locales set, so an existing choice is left as it is.
                        if (locales.impl.localeList.isEmpty()) {
                            val storedTags = LocaleStorage.readStoredLocales(context)
                            val localeManager = context.getSystemService("locale")
                            if (localeManager != null) {
                                LocaleManagerAccess.setApplicationLocales(localeManager, LocaleListFactory.fromTags(storedTags))
                            }
                        }

                        // Enables the component (state 1) with flag 1, DONT_KILL_APP, so the app
                        // process keeps running.
                        context.packageManager.setComponentEnabledSetting(component, 1, 1)
                    }
                }

                // Set on every path through this branch, whatever the SDK level or the outcome
                // above.
                UiDelegate.localesSynced = true;

            }
        }
    }

}
