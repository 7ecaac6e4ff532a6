/*
 * Wraps two executor services in ExecutorSchedulers. backgroundQueue and backgroundSerial share
 * the background service, and blockingQueue uses the blocking service.
 */
package app.pipeline

import app.core.InitHooks
import app.io.ExecutorScheduler
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers
import java.util.concurrent.ExecutorService

class TaskWorkers(backgroundExecutorService: ExecutorService, blockingExecutorService: ExecutorService) {
    @JvmField
    val blockingQueue: ExecutorScheduler
    @JvmField
    val backgroundQueue: ExecutorScheduler
    @JvmField
    val backgroundSerial: ExecutorScheduler

    init {
        backgroundQueue = ExecutorScheduler(backgroundExecutorService)
        backgroundSerial = ExecutorScheduler(backgroundExecutorService)
        // Runs after both background schedulers exist and before the blocking scheduler is
        // created.
        InitHooks.onCreate(null)
        blockingQueue = ExecutorScheduler(blockingExecutorService)
    }

    companion object {
        @JvmField
        var initialized: Boolean = false

        @JvmStatic
        fun assertBackgroundThread() {
            // Delegates to the Crashlytics worker check and adds no logic of its own.
            CrashlyticsWorkers.checkBackgroundThread()
        }
    }
}
