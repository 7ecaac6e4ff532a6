/*
 * Base for trackers that hold one current constraint value and notify listeners on the main thread
 * whenever setState changes it. Subclasses supply state, startTracking and stopTracking, and the
 * lock guards the stored value and the listener snapshot.
 */
package constraints.tracker

import android.content.Context
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import app.tasks.TaskRunnable

abstract class BaseConstraintTracker(context: Context, @JvmField val taskExecutor: TaskExecutor) {
  @JvmField val appContext: Context

  @JvmField val listeners: LinkedHashSet<Any> = LinkedHashSet<Any>()

  @JvmField var currentState: Any? = null

  @JvmField val lock: Any

  init {
    val tmpAppContext = context.applicationContext
    this.appContext = tmpAppContext
    this.lock = Any()
  }

  abstract val state: Any?

  fun setState(newState: Any?) {
    synchronized(this.lock) {
      // An equal non-null value is ignored, but null is always stored and dispatched again, even
      // when the current value is already null.
      if (this.currentState != null && this.currentState == newState) {
        return
      }
      this.currentState = newState

      // Copy the listeners before handing them to the executor
      val listenersCopy = listeners.toList()
      // Listeners added or removed after this point do not affect this dispatch, since the
      // runnable receives the snapshot.
      this.taskExecutor.mainThreadExecutor.execute(TaskRunnable(24, listenersCopy, this))
    }
  }

  abstract fun startTracking()

  abstract fun stopTracking()
}
