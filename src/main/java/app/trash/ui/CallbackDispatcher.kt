package app.trash.ui

import W.M
import android.view.View
import androidx.compose.animation.core.Z_2
import androidx.compose.animation.core.b0_2
import androidx.compose.animation.core.d0_2
import androidx.compose.animation.core.e0_2
import androidx.compose.animation.core.f0_2
import androidx.compose.animation.core.i0_2
import androidx.compose.foundation.gestures.I0_2
import androidx.compose.foundation.gestures.L0_2
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.j1_2
import androidx.compose.foundation.layout.WindowInsetsHolder
import androidx.compose.foundation.layout.Y_2
import androidx.compose.foundation.layout.w0_2
import androidx.compose.foundation.lazy.layout.LazySaveableStateHolder
import androidx.compose.foundation.lazy.layout.X_2
import androidx.compose.foundation.text.TextFieldDelegate
import androidx.compose.material.SwipeableState
import androidx.compose.runtime.C0_2
import androidx.compose.runtime.h0_2
import androidx.compose.runtime.i1_2
import androidx.compose.ui.input.pointer.o_2
import androidx.compose.ui.layout.B_2
import androidx.compose.ui.layout.c0_2
import androidx.lifecycle.Q_2
import androidx.navigation.D_2
import androidx.navigation.E_2
import androidx.navigation.O_2
import androidx.navigation.j
import androidx.navigation.p_2
import app.album.ui.MediaItemAdapter
import app.common.HiddenFilesItemsRow
import app.fileops.VaultMediaReader
import app.helpers.IntentExtra
import app.mediapager.SimpleCommand
import app.brarara.list.GetVisibleItems
import app.brarara.list.HiddenFileActions
import app.brarara.ui.FilesContent
import app.media3.MediaItemList
import app.media3.VaultMediaItem
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.brivinor.di.sync.DriveAccountManagerImpl
import com.brivinor.brarara.HiddenFilesViewerFragment
import com.brivinor.trash.TrashFragment
import java.io.DataInputStream
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * One function object for many callbacks. Kind picks the branch, and target, dep and arg are cast
 * to what that branch expects, so a wrong pairing throws ClassCastException when invoked.
 */
class CallbackDispatcher(
    val kind: Int,
    val target: Any?,
    val dep: Any?
) : (Any?) -> Any? {

    /**
     * Always kind 17; the selectable argument is not stored.
     */
    constructor(
        target: S.i_2,
        selectable: androidx.compose.foundation.text.selection.c_2,
        ref: kotlin.jvm.internal.t_2
    ) : this(17, target, ref)

    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            // Trash list update: the adapter takes the new list and the empty state is shown
            // exactly when it has zero items.
            0 -> {
                val adapter = target as MediaItemAdapter
                val fragment = dep as TrashFragment
                val items = arg as MediaItemList
                adapter.setItems(items)
                fragment.updateEmptyState(items.size == 0)
                Unit
            }
            1 -> {
                val context = target as Uc.d_2
                val runnable = dep as I2.l_2
                // Cancels the pending runnable so it cannot fire later.
                context.X.removeCallbacks(runnable)
                Unit
            }
            2 -> {
                val scope = target as Tc.w_2
                val transition = dep as f0_2
                Tc.y_2.w(scope, null, Tc.x_2.UNDISPATCHED, d0_2(transition, null), 1)
                e0_2()
            }
            3 -> {
                val transition = target as f0_2
                val animation = dep as b0_2
                transition.i.add(animation)
                i0_2(2, transition, animation)
            }
            4 -> {
                val transition = target as f0_2
                val child = dep as f0_2
                transition.j.add(child)
                i0_2(0, transition, child)
            }
            5 -> {
                val transition = target as f0_2
                val animation = dep as Z_2
                i0_2(1, transition, animation)
            }
            6 -> {
                val owner = target as c0.i_2
                val entry = dep as c0.h_2
                owner.b(entry)
                Unit
            }
            7 -> {
                val owner = target as androidx.compose.foundation.gestures.d_2
                val request = dep as androidx.compose.foundation.gestures.i_2
                owner.a.m(request)
                Unit
            }
            8 -> {
                val owner = target as I0_2
                val inner = dep as L0_2
                val delta = (arg as androidx.compose.foundation.gestures.t_2).a
                val offset = if (inner.d == Orientation.Horizontal) K0.c_2.a(1, delta) else K0.c_2.a(2, delta)
                owner.a(T0.i_2.a.getUserInput_WNlRxjI(), offset)
                Unit
            }
            9 -> {
                val owner = target as j1_2
                val inner = dep as (Float) -> Any?
                val pending = owner.e
                // The pending value is read and zeroed before inner runs, so anything added during
                // the call stays for the next round.
                owner.e = 0.0f
                inner.invoke(pending)
                Unit
            }
            10 -> {
                val owner = target as Y_2
                val placeable = dep as androidx.compose.ui.layout.d0_2
                val scope = arg as c0_2
                // packed holds two 32-bit ints, high half first. Example: (10 shl 32) or 20 gives
                // 10 and 20. toInt keeps the low bits' sign, so a low half of 0xFFFFFFFF becomes
                // -1.
                val packed = (owner.Q0.invoke(scope) as o1.j).a
                if (owner.R0) {
                    c0_2.j(scope, placeable, (packed shr 32).toInt(), (packed and 0xffffffffL).toInt())
                } else {
                    c0_2.k(scope, placeable, (packed shr 32).toInt(), (packed and 0xffffffffL).toInt(), null, 12)
                }
                Unit
            }
            11 -> {
                val owner = target as androidx.compose.foundation.layout.Z_2
                val placeable = dep as androidx.compose.ui.layout.d0_2
                val scope = arg as c0_2
                if (owner.U0) {
                    c0_2.i(scope, placeable, scope.b0(owner.Q0), scope.b0(owner.R0))
                } else {
                    c0_2.f(scope, placeable, scope.b0(owner.Q0), scope.b0(owner.R0))
                }
                Unit
            }
            12 -> WindowInsetsHolder.Companion.a(target as w0_2, dep as View, arg as androidx.compose.runtime.L_2)
            13 -> {
                val owner = target as X_2
                val key = dep
                owner.X.i(key)
                i0_2(4, owner, key)
            }
            14 -> LazySaveableStateHolder.Companion.a(target as G0.k_2, dep as G0.d_2, arg as Map<*, *>)
            15 -> {
                val state: i1_2 = target as h0_2
                val list = dep as ArrayList<*>
                val scope = arg as c0_2
                val placeAll = D8.a_2(22, list)
                // b is true only while placeAll runs.
                scope.b = true
                placeAll.invoke(scope)
                scope.b = false
                state.value
                Unit
            }
            16 -> TextFieldDelegate.Companion.a(target as (Any?) -> Any?, dep as kotlin.jvm.internal.x_2, arg as List<*>)
            17 -> {
                val owner = target as S.i_2
                val consumed = dep as kotlin.jvm.internal.t_2
                val change = arg as o_2
                val position = change.c
                val coordinates = (owner.q as m0.h_2).c() as B_2?
                if (coordinates != null) {
                    val selectable = owner.X as androidx.compose.foundation.text.selection.j
                    val selectableId = owner.b
                    if (coordinates.i() && androidx.compose.foundation.text.selection.l_2.a(selectable, selectableId)) {
                        change.a()
                        consumed.b = true
                    }
                } else {
                    change.a()
                    consumed.b = true
                }
                Unit
            }
            18 -> {
                val composition = target as androidx.compose.runtime.A_2
                val observer = dep as M?
                composition.B(arg)
                // B(arg) always runs; the observer is optional.
                observer?.a(arg)
                Unit
            }
            19 -> {
                val recomposer = target as androidx.compose.runtime.I0_2
                var cause = dep as Throwable?
                var error = arg as Throwable?
                synchronized(recomposer.b) {
                    if (cause != null) {
                        if (error != null) {
                            if (error is CancellationException) {
                                error = null
                            }
                            if (error != null) {
                                B2.e_2.g(cause, error)
                            }
                        }
                    } else {
                        cause = null
                    }
                    recomposer.d = cause
                    recomposer.t.k(null, C0_2.ShutDown)
                }
                Unit
            }
            20 -> {
                (target as Q_2).l((dep as (Any?) -> Any?).invoke(arg))
                Unit
            }
            21 -> {
                val destination = target as androidx.navigation.y_2
                val controller = (dep as p_2).b
                val builder = arg as E_2
                val anim = builder.a
                // Both fields are zeroed before the hierarchy walk.
                anim.a = 0
                anim.b = 0
                if (destination is androidx.navigation.A_2) {
                    // The walk stops at the first member equal to the current destination's X
                    // without touching the builder. If none matches and p_2.i holds, the builder
                    // gets the start destination's id and e set to true.
                    val iterator = androidx.navigation.y_2.H0.getHierarchy(destination).iterator()
                    while (true) {
                        if (!iterator.hasNext()) {
                            if (p_2.i) {
                                builder.d = androidx.navigation.A_2.K0.findStartDestination(controller.g()).q.a
                                builder.e = true
                            }
                            break
                        }
                        val next = iterator.next()
                        val current = controller.f()
                        if (next == current?.X) {
                            break
                        }
                    }
                }
                Unit
            }
            22 -> {
                val navigator = target as O_2
                val navOptions = dep as D_2?
                val backStackEntry = arg as j
                val arguments = backStackEntry.J0
                val destination = backStackEntry.q
                var result: j? = null
                // A null destination or a null navigator result gives null. The same destination
                // reuses the entry; a different one gets a new entry built from its arguments.
                if (destination != null) {
                    val navigated = navigator.c(destination, arguments.a(), navOptions)
                    if (navigated != null) {
                        result = if (navigated == destination) {
                            backStackEntry
                        } else {
                            navigator.b().b(navigated, navigated.d(arguments.a()))
                        }
                    }
                }
                result
            }
            23 -> DriveAccountManagerImpl.onAccountResult(target as DriveAccountManagerImpl, dep as (Any?) -> Any?, arg as GoogleSignInAccount?)
            24 -> SwipeableState.Companion.b(target as androidx.compose.animation.core.l_2, dep as (Any?) -> Any?, arg)
            25 -> {
                val view = target as androidx.compose.ui.platform.h0_2
                val fragment = dep as HiddenFilesViewerFragment
                val files = arg as ArrayList<*>
                val content = FilesContent(6, fragment, files)
                view.setContent(F0.e_2(-542264035, content, true))
                Unit
            }
            26 -> {
                val items: List<*> = target as ArrayList<*>
                val actions = dep as HiddenFileActions
                val lazyListScope = arg as f0.g_2
                val hiddenCount = items.size
                val key = HiddenFilesItemsRow(23, items)
                val itemContent = GetVisibleItems(items, actions)
                val content = F0.e_2(802480018, itemContent, true)
                lazyListScope.b.a(hiddenCount, f0.f_2(key, content))
                Unit
            }
            27 -> {
                val owner = target as VaultMediaItem
                val inner = dep as VaultMediaReader
                val dataInputStream = arg as DataInputStream
                val format = dataInputStream.readUTF()
                // The stream must start with this readUTF header; any other value throws before a
                // field is read.
                if (format != "Vaulty data file") {
                    throw IOException("file corrupt")
                }
                // lastModified is taken from the file before the fields are read.
                owner.lastModified = inner.file.lastModified()
                owner.readFields(dataInputStream)
                owner.file = inner.file
                // A size of zero or less is recomputed with a 128 KiB buffer (131072 = 128 ×
                // 1024).
                if (owner.size <= 0L) {
                    owner.setSize(owner.computeDataSize(ByteArray(131072)))
                }
                Unit
            }
            else -> {
                // Enabled sends PRIMARY, otherwise SECONDARY.
                val owner = target as IntentExtra
                val onCommand = dep as (Any?) -> Any?
                if (owner.enabled) {
                    onCommand.invoke(SimpleCommand.PRIMARY)
                } else {
                    onCommand.invoke(SimpleCommand.SECONDARY)
                }
                Unit
            }
        }
    }
}
