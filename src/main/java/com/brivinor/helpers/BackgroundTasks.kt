/*
 * Runs work on two fixed-size thread pools: REALTIME tasks go to a high-priority pool with a
 * first-in-first-out queue, and every other group goes to a lower-priority pool whose queue orders
 * by group and then by creation order. Each submission is wrapped in a PriorityRunnable that
 * carries its group, an optional key and a creation sequence number. A key lets a new submission
 * merge with an earlier one that is still queued, so both run back to back on one thread, and
 * keyedTasks records which queued task heads that key's chain.
 */
package com.brivinor.helpers

import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.Exceptions
import java.util.Comparator
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Core and maximum sizes are both threadCount, so the pool never grows past it and the 5-second
 * keep-alive has no threads above the core size to retire.
 */
class BackgroundTasks(
    workQueue2: BlockingQueue<Runnable>,
    threadCount: Int,
    threadPriority: Int
) :
    ThreadPoolExecutor(
        threadCount, threadCount, 5L, TimeUnit.SECONDS, workQueue2,
        ThreadFactory { r -> val t = Thread(r, "backgroundProcess"); t.priority = threadPriority; t })
{
    // priorityGroup selects the pool and the queue order, and key links this task to keyedTasks
    // for merging and removal.
    class PriorityRunnable(val priorityGroup: Int, val key : String?, private val task: Runnable):
        Runnable {

        companion object {
            /**
             * Shared by every PriorityRunnable, so the sequence numbers rise in creation order
             * across both pools.
             */
            private val priorityCountBackground = AtomicInteger(0)

            /**
             * Larger values are taken first from the background queue; only REALTIME is sent to
             * the UI pool instead.
             */
            const val IDLE = 1
            const val LOWER = 2
            const val LOW = 3
            const val NORMAL = 4
            const val HIGH = 5
            const val HIGHER = 6
            const val REALTIME = 7
        }

        /**
         * Head of a singly linked list of tasks that run on this thread right after this task's
         * own work.
         */
        val runAfter = AtomicReference<PriorityRunnable?>(null)

        /**
         * Creation sequence number, used only to break ties within a group.
         */
        val priority = priorityCountBackground.getAndIncrement()

        override fun run()
        {
            task.run()

            // The loop follows each node's own runAfter, so the whole chain runs, including any
            // chain the parent already had.
            var runnable = runAfter.get()

            while (runnable != null)
            {
                runnable.task.run()

                runnable = runnable.runAfter.get()
            }

            // The two-argument remove drops the mapping only if it still points at this task, so a
            // newer task under the same key stays registered.
            if (key != null) {
                keyedTasks.remove(key, this)
            }
        }
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        private val taskExecutorBackground by lazy {
            BackgroundTasks(
                workQueueBackground as BlockingQueue<Runnable>,
                App.numCores,
                Thread.NORM_PRIORITY - 1
            )
        }
        @Suppress("UNCHECKED_CAST")
        private val taskExecutorUI by lazy {
            BackgroundTasks(
                workQueueUI as BlockingQueue<Runnable>,
                App.numCores,
                Thread.MAX_PRIORITY
            )
        }
        /**
         * Key to the task that currently heads that key's chain.
         */
        private val keyedTasks = ConcurrentHashMap<String, PriorityRunnable>()
        internal val workQueueUI: BlockingQueue<PriorityRunnable> = LinkedBlockingQueue<PriorityRunnable>()
        internal val workQueueBackground =
            PriorityBlockingQueue<PriorityRunnable>(10, Comparator { lhs, rhs ->
                if (lhs.priorityGroup == rhs.priorityGroup)
                    // Example: groups 5 and 3 give 3 - 5 = -2, so the group-5 task comes first; in
                    // one group, sequence numbers 10 and 12 give 12 - 10 = 2, so the newer task 12
                    // comes first.
                    rhs.priority - lhs.priority
                else
                    rhs.priorityGroup - lhs.priorityGroup
            })

        /** for important tasks that require low latency, such as audio or animation
         */
        @JvmStatic
        fun addREALTIMEPriorityTask(key : String? = null, task: Runnable){
            addTask(PriorityRunnable.REALTIME, key, task)
        }

        fun addREALTIMEPriorityTask(key : String? = null, task: () -> Unit) {
            addTask(PriorityRunnable.REALTIME, key, task)
        }

        /** for visible UI elements like buttons, those that require smooth animation without latency
         */
        @JvmStatic
        @JvmOverloads
        fun addHigherPriorityTask(key : String? = null, task: Runnable){
            addTask(PriorityRunnable.HIGHER, key, task)
        }

        fun addHigherPriorityTask(key : String? = null, task: () -> Unit) {
            addTask(PriorityRunnable.HIGHER, key, task)
        }

        /** for visible UI elements like buttons, those that require smooth animation
         */
        fun addHighPriorityTask(key : String? = null, task : Runnable) {
            addTask(PriorityRunnable.HIGH, key, task)
        }

        fun addHighPriorityTask(key : String? = null, task : () -> Unit) {
            addTask(PriorityRunnable.HIGH, key, task)
        }

        fun addNormalPriorityTask(key : String? = null, task : Runnable) {
            addTask(PriorityRunnable.NORMAL, key, task)
        }

        /** low priority and latency is not important such as loading thumbnails
         */
        fun addLowPriorityTask(key : String? = null, task: Runnable) {
            addTask(PriorityRunnable.LOW, key, task)
        }

        fun addLowPriorityTask(key : String? = null, task: () -> Unit) {
            addTask(PriorityRunnable.LOW, key, task)
        }

        /** lower priority and important application internal functionality that is not time critical such as initializing a database or syncing with server
         */
        fun addLowerPriorityTask(key : String? = null, task: Runnable) {
            addTask(PriorityRunnable.LOWER, key, task)
        }

        fun addLowerPriorityTask(key : String? = null, task: () -> Unit) {
            addTask(PriorityRunnable.LOWER, key, task)
        }

        /** for tasks that do not matter and feel free to take the thread and CPU cycles and even take ages per the system's  thread schedule that does not conflict with this and other idle tasks
         */
        @JvmStatic
        fun addIDLEPriorityTask(key : String? = null, task: Runnable){
            addTask(PriorityRunnable.IDLE, key, task)
        }

        fun addIDLEPriorityTask(key : String? = null,task: () -> Unit) {
            addTask(PriorityRunnable.IDLE, key, task)
        }

        /**
         * Wraps the lambda in a Runnable so that every overload ends up in the private addTask.
         */
        fun addTask(priorityGroup: Int,key : String?, runnable: () -> Unit) {
            addTask(priorityGroup, key, Runnable { runnable() })
        }

        private fun addTask(priorityGroup: Int, key: String?, runnable: Runnable)
        {
            val priorityTask = PriorityRunnable(priorityGroup, key, runnable)

            if (key != null){
                val current = keyedTasks[key]
                // A successful remove means the earlier task had not started yet, so it can be
                // merged; if it is running or finished, the new task is queued on its own and
                // replaces the map entry.
                if (current != null && (workQueueBackground.remove(current) || workQueueUI.remove(
                        current
                    )))
                {
                    chainTasks(priorityTask, current)

                    return
                }
            }

            // On OutOfMemoryError, cached thumbnails are cleared and the enqueue is tried once
            // more; a second failure propagates.
            try {
                enqueueTask(priorityTask)
            } catch (e : OutOfMemoryError){
                Exceptions.clearThumbnails()

                enqueueTask(priorityTask)
            }

            if (key != null) {
                keyedTasks[key] = priorityTask
            }
        }

        /**
         * The standard ThreadPoolExecutor hands a task straight to a new thread while fewer than
         * threadCount are running, so the queue order only applies once all threads are busy.
         */
        private fun enqueueTask(task: PriorityRunnable) {
            if (task.priorityGroup == PriorityRunnable.REALTIME) {
                taskExecutorUI.execute(task)
            } else {
                taskExecutorBackground.execute(task)
            }
        }

        /**
         * Removing the head also drops every task chained behind it, since they can only be
         * reached through the head; a task that is already running is left to finish.
         */
        fun removeTasksByKey(key : String){
            keyedTasks.remove(key)?.let { task ->
                workQueueBackground.remove(task)
                workQueueUI.remove(task)
            }
        }

        private fun chainTasks(childTask: PriorityRunnable,parentTask: PriorityRunnable ) {
            // The new task outranks the queued one, so it becomes the head of the chain. Example:
            // a LOW task is queued under a key, then a HIGH task arrives with the same key. The
            // HIGH task runs first, then the LOW task's work, both under HIGH.
            if (parentTask.priorityGroup < childTask.priorityGroup) {
                workQueueUI.remove(parentTask)
                workQueueBackground.remove(parentTask)

                childTask.runAfter.set(parentTask)

                enqueueTask(childTask)
                keyedTasks[childTask.key!!] = childTask
            } else if (parentTask.priorityGroup == childTask.priorityGroup && parentTask.priority < childTask.priority) {
                workQueueUI.remove(parentTask)
                workQueueBackground.remove(parentTask)

                childTask.runAfter.set(parentTask)

                enqueueTask(childTask)
                keyedTasks[childTask.key!!] = childTask
            } else {
                // Otherwise the child goes to the end of the parent's chain, the parent is queued
                // again, and the map keeps pointing at the parent.
                var runAfter = parentTask.runAfter

                // Walks to the last node so the child is appended after any tasks already chained
                // to the parent.
                while (runAfter.get() != null) {
                    runAfter = runAfter.get()!!.runAfter
                }

                runAfter.set(childTask)

                // The parent was taken out of its queue in addTask, so it has to be queued again
                // here; it keeps its original sequence number and its place in the order.
                enqueueTask(parentTask)
            }
        }
    }
}
