package app.io

import java.util.concurrent.ThreadFactory

/**
 * Names each pool thread "backgroundProcess" and gives it the pool's thread priority.
 */
class PriorityThreadFactory(private val priority: Int) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread(runnable, "backgroundProcess")
        thread.priority = priority
        return thread
    }
}
