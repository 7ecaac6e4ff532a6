/*
 * A single View attach-state listener whose behavior is chosen by an integer kind, with each kind
 * casting the same target to a different type. On attach, kinds 0 to 2 register touch-exploration,
 * component or accessibility callbacks, and kind 5 adds a draw listener. On detach the matching
 * registrations are removed, and kinds 4 to 7 also remove this listener from the view. Kinds with
 * no attach branch do nothing on attach, and any kind not matched on detach is treated as a
 * HideViewOnScrollBehavior.
 */
package app.ui.attach

import P1.X_2
import android.view.View
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.behavior.HideViewOnScrollBehavior

class AttachStateListener(
    private val kind: Int,
    private val target: Any
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(view: View) {
        when (kind) {
            0 -> {
                val v = target as TouchExplorationLayout
                val manager = v.accessibilityManager
                // Registers only when a listener and a manager both exist and the layout is still
                // attached.
                if (v.touchExplorationListener != null && manager != null && v.isAttachedToWindow()) {
                    manager.addTouchExplorationStateChangeListener(v.touchExplorationListener)
                }
            }
            1 -> {
                val v = target as androidx.compose.ui.graphics.e_2
                val context = view.context
                // The d flag guards against registering the callbacks twice. Detach unregisters
                // only when it is set and then resets it, so a later attach registers again.
                if (v.d) {
                    return
                }
                context.applicationContext.registerComponentCallbacks(v.e)
                v.d = true
            }
            2 -> {
                val v = target as androidx.compose.ui.platform.A_2
                // A mask of -1 sets every feedback-type bit, so services of all feedback types are
                // listed.
                val s = v.g.getEnabledAccessibilityServiceList(-1)
                v.k = s
                v.g.addAccessibilityStateChangeListener(v.i)
                v.g.addTouchExplorationStateChangeListener(v.j_2)
            }
            5 -> {
                view.viewTreeObserver.addOnDrawListener(target as e9.b_2)
                // Removing itself means the draw listener is added only on the first attach.
                view.removeOnAttachStateChangeListener(this)
            }
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        when (kind) {
            0 -> {
                val v = target as TouchExplorationLayout
                val listener = v.touchExplorationListener
                if (listener != null) {
                    v.accessibilityManager?.removeTouchExplorationStateChangeListener(listener)
                }
            }
            1 -> {
                val v = target as androidx.compose.ui.graphics.e_2
                val context = view.context
                if (v.d) {
                    context.applicationContext.unregisterComponentCallbacks(v.e)
                    v.d = false
                }
            }
            2 -> {
                val v = target as androidx.compose.ui.platform.A_2
                v.l.removeCallbacks(v.N)
                v.g.removeAccessibilityStateChangeListener(v.i)
                v.g.removeTouchExplorationStateChangeListener(v.j_2)
            }
            3 -> {
                val v = target as androidx.compose.ui.platform.a_2
                // Skip when any ancestor view carries a true tag under this id.
                if (Ic.l_2.J(X_2.b, v.getParent()).filterIsInstance<View>().any { it.getTag(2131362319) == true }) return
                v.c()
            }
            4 -> {
                // Detaches itself before calling the target, so this branch runs at most once.
                view.removeOnAttachStateChangeListener(this)
                (target as Tc.B_2).a(null)
            }
            5 -> {
                view.removeOnAttachStateChangeListener(this)
            }
            6 -> {
                val v = target as n.e_2
                val m = v.Z0
                if (m != null) {
                    // Calling methods on a ViewTreeObserver that is no longer alive throws
                    // IllegalStateException, so the view's current observer is used instead.
                    if (!m.isAlive) {
                        v.Z0 = view.viewTreeObserver
                    }
                    v.Z0.removeGlobalOnLayoutListener(v.K0)
                }
                view.removeOnAttachStateChangeListener(this)
            }
            7 -> {
                val v = target as n.B_2
                val m = v.Q0
                if (m != null) {
                    if (!m.isAlive) {
                        v.Q0 = view.viewTreeObserver
                    }
                    v.Q0.removeGlobalOnLayoutListener(v.K0)
                }
                view.removeOnAttachStateChangeListener(this)
            }
            8 -> {
                val v = target as HideBottomViewOnScrollBehavior
                val i = v.J0
                // Removes only when both the listener and the manager exist. Setting J0 to null
                // makes a repeated detach do nothing.
                if (i != null) {
                    val m = v.I0
                    if (m != null) {
                        m.removeTouchExplorationStateChangeListener(i)
                        v.J0 = null
                    }
                }
            }
            else -> {
                // Reached for every kind other than 0 to 8.
                val v = target as HideViewOnScrollBehavior
                val i = v.X
                if (i != null) {
                    val m = v.q
                    if (m != null) {
                        m.removeTouchExplorationStateChangeListener(i)
                        v.X = null
                    }
                }
            }
        }
    }
}
