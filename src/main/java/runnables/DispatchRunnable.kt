package runnables

import G.V_2
import H2.s_2
import app.playback.BufferMath
import app.playback.LooperHandler
import app.playback.PlaybackAssertions
import app.playback.ServiceHolder
import app.fonts.TypefaceHolder
import app.core.StateListener
import app.events.LoginMode
import app.media2.BaseFragment
import app.media2.PlayerCore
import app.audio.AudioSessionCallback
import app.tasks.TaskRunnable
import app.vaultlist.VaultListAdapter
import android.os.Looper
import android.view.View

import androidx.camera.camera2.internal.C0_2

import com.google.android.material.sidesheet.SideSheetBehavior

// kind selects which target type run() expects and what it does with arg
class DispatchRunnable(
    val target: Any,
    val arg: Int,
    val kind: Int
) : Runnable {

    /**
     * The flag argument is ignored; this constructor always builds a kind 3 runnable.
     */
    constructor(player: PlayerCore, arg: Int, flag: Boolean) : this(player, arg, 3)

    override fun run() {
        when (kind) {
            0 -> {
                val forwarder = target as AudioFocusForwarder
                val key = arg
                forwarder.listener.onAudioFocusChange(key)
            }
            1 -> {
                val mlParserManager = target as TypefaceHolder
                val key = arg
                mlParserManager.onRequestFailed(key)
            }
            2 -> {
                val adapter = target as VaultListAdapter
                val key = arg
                val rootView = adapter.rootView!!
                // An arg of 0 shows the root view, and any other value hides it with GONE so it
                // takes no layout space.
                rootView.visibility = if (key == 0) View.VISIBLE else View.GONE
            }
            3 -> {
                val player = target as PlayerCore
                val key = arg
                val vaultMediaPlayer = player.eventHost
                // The entry at arg must exist and its config must be a BaseFragment, or this cast
                // throws before the event is sent.
                val entryValue = (player.entries[key].config as BaseFragment).value
                vaultMediaPlayer.sendEvent(vaultMediaPlayer.createEventTime(), 1033, LoginMode(5))
            }
            4 -> {
                val callback = target as AudioSessionCallback
                val key = arg
                val session = callback.session
                val buffer = BufferMath.LOG_TAG
                val serviceHolder: ServiceHolder = session.player.listeners
                val event = s_2(key, 2)
                val onLooperThread =
                    Looper.myLooper() == (serviceHolder.handlerWrapper as LooperHandler).handler.getLooper()
                // This must run on the looper behind the handler wrapper, checked before
                // pendingCount is incremented and the task is posted.
                PlaybackAssertions.checkState(onLooperThread)
                serviceHolder.pendingCount++
                serviceHolder.post(TaskRunnable(7, serviceHolder, event))
                val current = serviceHolder.state as Int?
                serviceHolder.update(key)
            }
            5 -> {
                val sideSheetBehavior = target as SideSheetBehavior<*>
                val key = arg
                // When get() yields null, nothing is moved.
                val view = sideSheetBehavior.R0.get() as View?
                if (view != null) {
                    sideSheetBehavior.z(view, key, false)
                }
            }
            6 -> {
                val listener = target as StateListener
                val key = arg
                listener.onStateChanged(key)
            }
            else -> {
                val sessions = target as LinkedHashSet<C0_2>
                val key = arg
                for (cameraInfo in sessions) {
                    // Only arg 5 does anything; any other value walks the set without effect.
                    if (key != 5) {
                        continue
                    } else {
                        // Holding the lock on p keeps the l() and q checks and the closing of
                        // every element together, against other code that holds the same lock.
                        synchronized(cameraInfo.p) {
                            if (cameraInfo.l() && cameraInfo.q != null) {
                                cameraInfo.k(
                                    "Close DeferrableSurfaces for CameraDevice error."
                                )
                                // q must be an ArrayList whose elements are all V_2, or the casts
                                // throw partway through the loop.
                                val iterator = (cameraInfo.q as ArrayList<*>).iterator()
                                while (iterator.hasNext()) {
                                    val vInterface = iterator.next() as V_2
                                    vInterface.a()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
