package concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Executors for work that must not run on the main thread. Each runs its tasks one at a time, in
 * order, so sync steps and settings writes never overlap.
 */
object AppExecutors {

    @JvmField
    val syncExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "sync") }

    @JvmField
    val settingsExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "settings") }

    @JvmField
    val background: ExecutorService = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "background") }
}
