package app.sorting

import com.brivinor.helpers.BackgroundTasks
import java.util.function.BiFunction

/**
 * Orders the tasks waiting in a background pool, selected by [kind] (7: the default pool, 8: the
 * pool for native work): the higher priority group first, and within a group the task queued last
 * first, as BackgroundTasks orders its own queue. Tasks without a priority keep their place.
 */
class SortKeySelector(private val kind: Int) : BiFunction<Any?, Any?, Any?> {

    override fun apply(left: Any?, right: Any?): Any? =
        when (kind) {
            7, 8 -> {
                if (left is BackgroundTasks.PriorityRunnable && right is BackgroundTasks.PriorityRunnable) {
                    if (left.priorityGroup == right.priorityGroup) {
                        right.priority - left.priority
                    } else {
                        right.priorityGroup - left.priorityGroup
                    }
                } else {
                    0
                }
            }
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
}
