/*
 * Provides a fixed-size thread pool executor that closes in an orderly way, plus shared companion
 * state: three lazily created pools, a concurrent cache, a plain linked queue and two priority
 * queues ordered by their comparators. PriorityTasks hands keyed tasks to BackgroundTasks at one
 * of three priority levels.
 */
package app.io

import app.actioncenter.PageSortComparator
import app.providers.ServiceProvider
import app.sorting.SortKeySelector
import com.brivinor.helpers.BackgroundTasks
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Core and maximum size are both workers, so the pool never grows past that count. New threads
 * come from PriorityThreadFactory with the given priority.
 */
class BackgroundExecutor(workQueue2: BlockingQueue<Runnable>, workers: Int, priority: Int)
    : ThreadPoolExecutor(workers, workers, 5L, TimeUnit.SECONDS, workQueue2, PriorityThreadFactory(priority)),
    AutoCloseable {

    companion object {
        /**
         * Each pool is built by its ServiceProvider initializer on first access and reused
         * afterwards.
         */
        val defaultPool = lazy(ServiceProvider(14))
        val backgroundPool = lazy(ServiceProvider(15))
        val foregroundPool = lazy(ServiceProvider(16))
        val cache: ConcurrentHashMap<Any, Any?> = ConcurrentHashMap<Any, Any?>()
        val pending: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue<Runnable>()
        val highPriorityQueue = PriorityBlockingQueue<Runnable>(10,
            PageSortComparator(6, SortKeySelector(7)))
        val lowPriorityQueue = PriorityBlockingQueue<Runnable>(10,
            PageSortComparator(7, SortKeySelector(8)))

        /**
         * These getters return the same queue objects as the fields they name.
         */
        val linkedQueue get() = pending
        val priorityQueue get() = highPriorityQueue
        val ndkQueue get() = lowPriorityQueue

        @JvmField
        val instance = PriorityTasks()
    }


    override fun close() {
        if (this !== ForkJoinPool.commonPool() as Any) {
            var terminated: Boolean = this.isTerminated
            // A terminated executor is left alone. Otherwise shutdown refuses new tasks but still
            // runs the queued ones.
            if (!terminated) {
                this.shutdown()
                var interrupted = false
                while (!terminated) {
                    try {
                        // Waits in one-day steps until every task has finished. The first
                        // interrupt escalates to shutdownNow, which interrupts running tasks and
                        // drops queued ones, and the wait then continues.
                        terminated = this.awaitTermination(1L, TimeUnit.DAYS)
                    } catch (e: InterruptedException) {
                        if (!interrupted) {
                            this.shutdownNow()
                            interrupted = true
                        }
                    }
                }
                if (interrupted) {
                    // Restores the interrupt flag swallowed above so the caller still sees the
                    // interrupt.
                    Thread.currentThread().interrupt()
                }
            }
        }
    }
}

/**
 * Keyed tasks by priority, run on the shared pools of BackgroundTasks.
 */
class PriorityTasks {
    fun addREALTIMEPriorityTask(key: String?, task: () -> Any?) {
        BackgroundTasks.addTask(BackgroundTasks.PriorityRunnable.REALTIME, key) { task() }
    }

    fun addHigherPriorityTask(key: String?, task: () -> Any?) {
        BackgroundTasks.addTask(BackgroundTasks.PriorityRunnable.HIGHER, key) { task() }
    }

    fun addIDLEPriorityTask(key: String?, task: () -> Any?) {
        BackgroundTasks.addTask(BackgroundTasks.PriorityRunnable.IDLE, key) { task() }
    }
}
