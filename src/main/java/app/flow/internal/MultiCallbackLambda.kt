@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.flow.internal

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.os.Trace
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.compose.material3.E_2
import androidx.compose.material3.J0_2
import androidx.compose.material3.q1_2
import androidx.compose.material3.r1_2
import androidx.compose.runtime.W0_2
import androidx.compose.runtime.b1_2
import androidx.compose.runtime.f0_2
import androidx.compose.ui.graphics.Z_2
import androidx.compose.ui.layout.H_2
import androidx.compose.ui.layout.s0_2
import androidx.compose.ui.node.G_2
import androidx.compose.ui.window.y_2
import androidx.datastore.core.FileStorage
import androidx.lifecycle.v0_2
import androidx.room.v_2
import androidx.work.impl.t_2
import com.brivinor.store.manage.ManageSubscriptionFragment
import coroutines.Disposable
import counters.CounterHolder
import holders.ValueHolder
import holders.ValueSource
import ime.ViewHolder
import inputs.ConnectionOwner
import invalidation.InvalidationHint
import invalidation.InvalidationManager
import jobs.TaskRunnable
import nodes.RefreshableNode
import owners.StoreOwnerProvider
import positioning.PositionedDispatcher
import prefs.FileProducer
import store.sales.subscribe.SubscribeFragmentProvider
import sqlite.DatabaseRef
import sqlite.HelperConfig
import sqlite.OpenHelper
import units.ScreenDensity
import vectors.VectorView
import java.io.File
import java.util.HashSet
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.flow.Flow

/**
 * Each kind expects its own payload type, so a mismatched payload throws ClassCastException.
 */
class MultiCallbackLambda(val kind: Int, val payload: Any?) : Lambda<Any?>(0), () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            // Returns an all-null array with one slot per combined flow; with three flows it has
            // size 3.
            0 -> arrayOfNulls<LoginMode>((payload as Array<Flow<*>>).size)
            1 -> {
                (payload as RefreshableNode).refresh()
                Unit
            }
            2 -> {
                val workManager = payload as t_2
                val workDatabase: v_2 = workManager.d
                workDatabase.n(TaskRunnable(7, workDatabase, workManager))
                androidx.work.impl.j.b(workManager.c, workManager.d, workManager.f)
                Unit
            }
            3 -> payload as ManageSubscriptionFragment
            4 -> (payload as MultiCallbackLambda).invoke() as v0_2
            5 -> (payload as SubscribeFragmentProvider).invoke() as v0_2
            6 -> {
                val holder = payload as CounterHolder
                val expected = holder.expectedCount
                val state: f0_2 = holder.countState
                // Adds one only while the state still holds the expected count, so a stale call
                // leaves it unchanged.
                if (expected == (state as W0_2).e()) {
                    (state as W0_2).g((state as W0_2).e() + 1)
                }
                Unit
            }
            7 -> (payload as ValueHolder).value
            8 -> (payload as ValueSource).compute()
            9 -> {
                val manager = payload as InvalidationManager
                val nodeHints = manager.nodeHints
                val nodes = manager.nodes
                val layoutNodeHints = manager.layoutNodeHints
                // Cleared before the lists are processed, so a request raised during this pass
                // schedules another pass.
                manager.scheduled = false
                // A node collected from both lists lands here once, so D0 runs once per node.
                val hashSet = HashSet<androidx.compose.ui.node.c_2>()
                val layoutNodes = manager.layoutNodes
                val layoutNodeArray = layoutNodes.items
                val layoutNodeCount = layoutNodes.size
                for (i in 0 until layoutNodeCount) {
                    val layoutNode = layoutNodeArray[i] as G_2
                    // Hints are read by the same index as layoutNodes, so both lists must stay the
                    // same length.
                    val hint = layoutNodeHints.items[i] as InvalidationHint
                    val head = layoutNode.g1.g as androidx.compose.ui.q_2
                    if (head.P0) {
                        InvalidationManager.collect(head, hint, hashSet)
                    }
                }

                // Each list is cleared together with its hint list so later indices still pair up.
                layoutNodes.clear()
                layoutNodeHints.clear()
                val modifierNodeArray = nodes.items
                val nodeCount = nodes.size
                var i = 0
                while (i < nodeCount) {
                    val node = modifierNodeArray[i] as androidx.compose.ui.node.c_2
                    val hint = nodeHints.items[i] as InvalidationHint
                    if (node.P0) {
                        InvalidationManager.collect(node, hint, hashSet)
                    }
                    i++
                }

                nodes.clear()
                nodeHints.clear()
                // Runs only after both lists are cleared.
                for (node in hashSet) {
                    node.D0()
                }

                Unit
            }
            10 -> {
                val companion = FileStorage.Companion
                val file = payload as File
                // The same lock guards every access to activeFiles.
                synchronized(companion.activeFilesLock) {
                    companion.activeFiles.remove(file.absolutePath)
                }
                Unit
            }
            11 -> {
                (payload as Disposable).dispose()
                Unit
            }
            12 -> {
                val transition = payload as androidx.compose.animation.core.f0_2
                val current = transition.c()
                val postExit = androidx.compose.animation.q_2.PostExit
                // True only when both the current value and the value held in d are PostExit.
                current == postExit && (transition.d as b1_2).getValue() == postExit
            }
            13 -> {
                val drawerState = payload as androidx.compose.material3.f0_2
                val density = (drawerState.b as b1_2).getValue() as ScreenDensity?
                if (density == null) {
                    throw IllegalArgumentException(
                        ("The density on DrawerState (" + drawerState + ") was not set. Did you use DrawerState with the ModalNavigationDrawer or DismissibleNavigationDrawer composables?").toString()
                    )
                }
                density.toPixels(J0_2.a)
            }
            14 -> (payload as ScreenDensity).toPixels(125f)
            15 -> (payload as r1_2).a.toPixels(q1_2.a)
            16 -> {
                val holder = payload as H_2
                if (!((holder.g as b1_2).getValue() as Boolean)) {
                    holder.c?.o()
                }
                Unit
            }
            17 -> {
                val layout = (payload as s0_2).a()
                val layoutNode = layout.b
                val childCount = (layoutNode.p() as VectorView).vector.size
                // Nothing is flagged or requested while P0 already equals the child count.
                if (layout.P0 != childCount) {
                    val slotMap = layout.H0
                    val slotValues = slotMap.values
                    val metadata = slotMap.metadata
                    // Each metadata word holds eight one-byte slot markers, and the walk stops at
                    // this index.
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var i = 0
                        // Walks the metadata groups and flags every occupied slot's entry
                        while (true) {
                            var slot = metadata[i]
                            if (((slot.inv() shl 7) and slot and -9187201950435737472L) != -9187201950435737472L) {
                                // Eight slots for every group before lastIndex and seven for the
                                // group at lastIndex; with lastIndex 2, i=0 gives 8 - 0 = 8, and
                                // i=2 gives 8 - 1 = 7.
                                val count: Int = 8 - (i - lastIndex).inv().ushr(31)
                                for (j in 0 until count) {
                                    // A marker below 128 is an occupied slot, and its value sits
                                    // at i * 8 + j.
                                    if ((slot and 0xffL) < 128L) {
                                        (slotValues[(i shl 3) + j] as H_2).d = true
                                    }
                                    slot = slot shr 8
                                }

                                // Only the group at lastIndex is short, so the walk ends there.
                                if (count != 8) {
                                    break
                                }
                            }
                            if (i == lastIndex) {
                                break
                            }
                            i++
                        }
                    }
                    // Which request is made depends on whether I0 is set.
                    if (layoutNode.I0 != null) {
                        if (!layoutNode.h1.e) {
                            G_2.V(layoutNode, false, 7)
                        }
                    } else if (!layoutNode.r()) {
                        G_2.X(layoutNode, false, 7)
                    }
                }

                Unit
            }
            18 -> {
                val layoutDelegate = (payload as G_2).h1
                // The lookahead delegate may be null, so only the main delegate is always flagged.
                layoutDelegate.p.b1 = true
                val lookaheadDelegate = layoutDelegate.q
                if (lookaheadDelegate != null) {
                    lookaheadDelegate.V0 = true
                }

                Unit
            }
            19 -> {
                val block = payload as (Z_2) -> Any?
                val scope = androidx.compose.ui.node.f0_2.p1
                block.invoke(scope)
                // Runs after the block so V0 is computed from the fields it just set.
                scope.V0 = scope.O0.a(scope.R0, scope.T0, scope.S0)
                Unit
            }
            20 -> ((payload as ViewHolder).target as View).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            21 -> {
                val view = (payload as ConnectionOwner).view as View
                BaseInputConnection(view, false)
            }
            22 -> {
                val popup = payload as y_2
                val coordinates = y_2.h(popup)
                (if (coordinates != null && coordinates.i()) coordinates else null) != null && popup.popupContentSize != null
            }
            23 -> (payload as E_2).b()
            24 -> {
                val dispatcher = payload as PositionedDispatcher
                // Cleared before dispatching, so a request made during dispatch is kept.
                dispatcher.pending = null
                Trace.beginSection("OnPositionedDispatch")
                // The finally closes the trace section even when dispatch throws.
                try {
                    dispatcher.dispatch()
                } finally {
                    Trace.endSection()
                }
                Unit
            }
            25 -> {
                val file: File = (payload as FileProducer).invoke() as File
                // Any file not ending in preferences_pb fails here, before its path is resolved.
                if (file.extension != "preferences_pb") {
                    throw IllegalStateException(
                        ("File extension for file: " + file + " does not match required extension for Preferences file: preferences_pb").toString()
                    )
                }
                file.absoluteFile
            }
            26 -> {
                val config = payload as HelperConfig
                val context: Context = config.context
                val name = config.name
                // A null name goes through unchanged, which gives SQLiteOpenHelper an in-memory
                // database.
                val helper: SQLiteOpenHelper = if (name != null && config.useNoBackupDirectory) {
                    val noBackupFilesDir = context.noBackupFilesDir
                    val absolutePath = File(noBackupFilesDir, name).absolutePath
                    OpenHelper(context, absolutePath, DatabaseRef(), config.callback, config.allowDataLossOnRecovery)
                } else {
                    OpenHelper(context, config.name, DatabaseRef(), config.callback, config.allowDataLossOnRecovery)
                }
                // Applied to whichever helper was built.
                helper.setWriteAheadLoggingEnabled(config.writeAheadLoggingEnabled)
                helper
            }
            27 -> (payload as StoreOwnerProvider).invoke() as v0_2
            else -> (payload as List<*>)[2] as Int
        }
    }
}
