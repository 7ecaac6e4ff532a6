/*
 * Serves as the base for a completion handler that is either a job's entire state or an entry in
 * the job's lock-free node list; dispose detaches it from whichever holds it. The job field must
 * be assigned before dispose, parent or toString are used.
 */
package app.jobs

import app.heap.LockFreeLinkedListNode
import app.heap.Removed
import app.util.FeatureChecker

abstract class JobNode : LockFreeLinkedListNode(), Job, Incomplete {

    final override val isActive: Boolean get() = true
    final override val list: NodeList? get() = null

    final override fun dispose() {
        // unlink if JobNode stands alone in the job completion list
        val j: JobImpl = job
        // Loops again only after a failed compare-and-set on the state; every other outcome
        // returns.
        while (true) {
            val stateUpdater = JobImpl.stateUpdater
            val jState: Any? = stateUpdater.get(j)
            if (jState === this) {
                val empty = FeatureChecker.emptyState
                // A lone node is swapped for the shared empty state; if the state changed
                // meanwhile, it is read again.
                if (stateUpdater.compareAndSet(j, jState, empty)) return
            } else if (jState is JobNode) {
                return // different node -- not in list anymore
            } else if (jState is Incomplete && jState.list != null) {
                // the job keeps a node list: unlink this node from it
                while (true) {
                    val nextUpdater = LockFreeLinkedListNode.nextUpdater
                    val next: Any? = nextUpdater.get(this)
                    if (next is Removed) return // already removed
                    // A next pointer back to this node ends the removal with nothing changed.
                    if (next === this) return
                    next as LockFreeLinkedListNode
                    val removedRefUpdater = LockFreeLinkedListNode.removedRefUpdater
                    // The Removed wrapper is cached on next, so repeated attempts reuse one
                    // marker.
                    var removed = removedRefUpdater.get(next) as Removed?
                    if (removed == null) {
                        removed = Removed(next)
                        removedRefUpdater.set(next, removed)
                    }
                    do {
                        // Swapping next for the marker removes this node logically, and helpRemove
                        // finishes the unlink; the swap is retried while next is unchanged,
                        // otherwise next is read again.
                        if (nextUpdater.compareAndSet(this, next, removed)) {
                            next.helpRemove()
                            return
                        }
                    } while (nextUpdater.get(this) === next)
                }
            } else {
                return
            }
        }
    }

    abstract fun handlesCancellation(): Boolean
    abstract fun onCancellation(cause: Throwable?)
    open val parent: ParentJob get() = job
    final override fun toString(): String = "${javaClass.getSimpleName()}@${FeatureChecker.getIdentity(this)}[job@${FeatureChecker.getIdentity(job)}]"
    lateinit var job: JobImpl
}
