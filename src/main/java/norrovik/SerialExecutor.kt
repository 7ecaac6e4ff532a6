/*
 * Queues runnables in a deque and passes them to a wrapped executor one at a time. currentTask
 * holds the task most recently handed on. execute wraps each runnable together with this executor,
 * queues it under lock, and calls scheduleNext only when currentTask is null. scheduleNext polls
 * the next task and hands it on, or leaves currentTask null once the queue is empty.
 */
package norrovik

import executors.TaskExecutor
import java.util.ArrayDeque
import java.util.concurrent.Executor
import runnables.IndexedRunnable

/**
 * Hands queued tasks to [executor] one at a time. [kind] selects how tasks
 * are wrapped and whether taking the next task is done under [lock].
 */
class SerialExecutor: Executor {

    val kind: Int
    val tasks: ArrayDeque<Runnable>
    /**
     * A null value tells execute that nothing has been handed on, so it should start scheduling.
     */
    var currentTask: Runnable?

    val executor: Executor

    /**
     * Fixes kind at 2, so the else branches apply and scheduleNext's cast back to TaskExecutor
     * holds.
     */
    constructor(executor: TaskExecutor) {
        this.kind = 2
        this.executor = executor
        this.tasks = ArrayDeque()
        currentTask = null
    }

    constructor(executor: Executor, kind: Int) {
        this.kind = kind
        this.executor = executor
        this.tasks = ArrayDeque()
        currentTask = null
    }

    val lock = Any()

    override fun execute(runnable: Runnable) {
        when (kind) {
            0 -> synchronized(lock) {
                tasks.add(IndexedRunnable(9, this, runnable))
                // While a task is current, a new one just waits in the queue.
                if (currentTask == null) {
                    scheduleNext()
                }
            }

            1 -> synchronized(lock) {
                tasks.offer(androidx.camera.camera2.internal.s_2(10, runnable, this))
                if (currentTask == null) {
                    scheduleNext()
                }
            }

            else -> synchronized(lock) {
                tasks.add(androidx.camera.camera2.internal.s_2(20, this, runnable))
                if (currentTask == null) {
                    scheduleNext()
                }
            }
        }
    }

    fun scheduleNext() {
        when (kind) {
            // Kind 0 takes no lock here, unlike kinds 1 and 2.
            0 -> {
                currentTask = tasks.poll()
                currentTask?.let {
                    executor.execute(it)
                }
            }

            1 -> synchronized(lock) {
                // poll returns null on an empty deque, which resets currentTask so the next
                // execute call starts the queue again.
                currentTask = tasks.poll()
                currentTask?.let {
                    executor.execute(it)
                }
            }

            else -> synchronized(lock) {
                currentTask = tasks.poll()
                currentTask?.let {
                    (executor as TaskExecutor).execute(it)
                }
            }
        }
    }
}
