package app.dialog

import app.io.QueueProcessor

/**
 * Body of a worker thread; kind 7 runs a QueueProcessor's loop.
 */
class TaskRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            else -> (target as QueueProcessor<*>).processQueue()
        }
    }
}
