/*
 * Packs several unrelated two-argument callbacks into one Function2. The kind fixed at
 * construction picks a branch, arg1 and arg2 are bound when the function is built, and p0 and p1
 * arrive with each invoke. Each branch casts its four inputs to the types it expects, so a caller
 * must pair a kind with matching values or a ClassCastException is thrown. Only kind 2 returns its
 * own result; every other branch falls through to return Unit.
 */
package app

import app.actioncenter.ServiceProvider
import androidx.compose.foundation.gestures.n0_2
import androidx.compose.foundation.lazy.layout.F_2
import androidx.compose.foundation.lazy.layout.G_2
import androidx.compose.foundation.v_2
import androidx.compose.runtime.L0_2
import androidx.compose.runtime.S0_2
import androidx.compose.runtime.b_2
import androidx.compose.runtime.l_2
import androidx.compose.runtime.o_2
import androidx.compose.runtime.q_2
import androidx.compose.runtime.u_2
import androidx.compose.runtime.y0_2
import androidx.compose.ui.layout.t0_2
import androidx.compose.ui.r_2
import com.brivinor.data.Unvaulter
import com.brivinor.di.settings.VaultLocation
import com.brivinor.brarara.HiddenFilesViewerFragment
import com.brivinor.lightspeed.App
import app.dialog.ProgressDialogController
import brarara.FileListScreen
import brarara.FolderLabel
import brarara.ui.BraraRaViewModel
import app.provider.VaultImporter
import mediapager.HideState
import measure.Constraints
import pagerviews.HideStateView
import slots.RemovalTracker
import ui.HostActivity
import vaultmedia.EncryptedMediaFile
import app.media3.FileNode
import vectors.ObjectVector
import java.io.File
import java.lang.ref.WeakReference

internal class DispatchingFunction(val kind: Int, val arg1: Any?, val arg2: Any?) :
    Function2<Any?, Any?, Any?> {

    /**
     * Takes the same values in a different order, and the third parameter is ignored.
     */
    constructor(arg1: Any?, arg2: Any?, unused: Int, kind: Int) : this(kind, arg1, arg2)

    override operator fun invoke(p0: Any?, p1: Any?): Any? {
        when (kind) {
            0 -> {
                // The activity is held weakly so that a pending unvault does not keep it alive. If
                // it has already been collected, nothing runs and the items are left untouched.
                val weakActivity = arg1 as WeakReference<HostActivity>
                val decVault = arg2 as File
                val progressHandler = p0 as ProgressDialogController
                val items = p1 as ArrayList<EncryptedMediaFile>
                val activity = weakActivity.get()
                if (activity != null) {
                    Unvaulter(activity, decVault, progressHandler).unvault(items)
                }
            }

            1 -> {
                val modifier = arg1 as r_2
                val content = arg2 as Function1<Any?, Unit>
                val composer = p0 as o_2
                p1 as Int
                v_2.a(b_2.y(1), composer, modifier, content)
            }

            2 -> {
                val scope = arg1 as androidx.compose.foundation.lazy.layout.A_2
                val dataIntervalC = arg2 as F_2
                val measurePolicy = p0 as t0_2
                val constraints = p1 as Constraints
                return dataIntervalC.a(G_2(scope, measurePolicy), constraints.value)
            }

            3 -> {
                val intRef = arg1 as kotlin.jvm.internal.u_2
                val state = arg2 as androidx.compose.foundation.gestures.r_2
                val targetOffset = p0 as Float
                // The second float is only type-checked, and only the first is used.
                p1 as Float
                // Passes the gap between the target and intRef.b, then adds whatever amount comes
                // back, so intRef.b builds up across calls. For example, with b at 10 and a target
                // of 25, the value 15 is passed, and if 15 is returned, b becomes 25.
                val dragDelta1 = (state.b as n0_2).a(targetOffset - intRef.b)
                intRef.b += dragDelta1
            }

            4 -> {
                val slotTable = arg1 as RemovalTracker
                val pArr = arg2 as S0_2
                val hash = p0 as Int
                // Routes p1 by its runtime type. An l_2 is appended to removedNodes. An L0_2 is
                // passed with pArr and hash to v_2.f and then to forget, but only when its a field
                // is not a q_2. A y0_2 goes to v_2.f and then has d() called. Any other value is
                // ignored.
                if (p1 is l_2) {
                    (slotTable.removedNodes as ObjectVector).add(p1)
                } else if (p1 is L0_2) {
                    if (p1.a !is q_2) {
                        androidx.compose.runtime.v_2.f(pArr, hash, p1)
                        slotTable.forget(p1)
                    }
                } else if (p1 is y0_2) {
                    androidx.compose.runtime.v_2.f(pArr, hash, p1)
                    p1.d()
                }
            }

            5 -> {
                val pArr = arg1 as Array<kotlin.coroutines.i_2?>
                val labeled = arg2 as kotlin.jvm.internal.v_2
                p0 as Unit
                val element = p1 as kotlin.coroutines.g_2
                // Writes at the slot indexed by labeled.b and then advances it, so successive
                // calls fill pArr in order. More calls than there are slots throw
                // ArrayIndexOutOfBoundsException.
                pArr[labeled.b++] = element
            }

            6 -> {
                val fragment = arg1 as HiddenFilesViewerFragment
                val folderLabel = arg2 as ArrayList<String>?
                val composer = p0 as o_2
                val changedMask = p1 as Int
                // dirty is false only when the low two bits of the mask equal 2. For example, mask
                // 6 gives false and mask 5 gives true.
                val dirty = (changedMask and 3) != 2
                val composerImpl = composer as u_2
                if (composerImpl.O(changedMask and 1, dirty)) {
                    val viewModel = fragment.filesViewModel
                    // folderLabel is declared nullable but must be non-null here, or !! throws
                    // NullPointerException.
                    val labels = folderLabel!!
                    val invalid = composerImpl.h(fragment)
                    var onItemClick = composerImpl.L()
                    // The click handler is rebuilt and stored only when the check on the fragment
                    // returns true or the remembered slot still holds the empty marker. Otherwise
                    // the stored handler is reused.
                    if (invalid || onItemClick === o_2.a.empty) {
                        onItemClick = androidx.lifecycle.h_2(26, fragment)
                        composerImpl.g0(onItemClick)
                    }
                    FileListScreen(viewModel, labels, onItemClick as () -> Unit, composerImpl, 0)
                } else {
                    composerImpl.R()
                }
            }

            7 -> {
                val progress = arg1 as ProgressDialogController
                val viewModel = arg2 as BraraRaViewModel
                val media = p0 as ArrayList<*>
                val folders = p1 as ArrayList<*>
                // The import runs only for a non-empty media list. The progress total is set to
                // the list size first (12 items gives a total of 12), and the dialog is dismissed
                // once importItems returns. The vault id passed to the importer is the setting
                // plus 1000000, so id 3 becomes 1000003.
                if (!media.isEmpty()) {
                    progress.setTotal(media.size)
                    VaultImporter.create(
                        App.getContext(),
                        (viewModel.settings.value as VaultLocation).vaultId + 1000000
                    ).importItems(
                        media,
                        progress,
                        ServiceProvider(4)
                    )
                    progress.dismiss()
                }
                // Folders are restored and the current view refreshed even when media is empty.
                BraraRaViewModel.Companion.restoreFiles(folders)
                // currentFolderView must hold a FileNode, or the !! on the next line throws
                // NullPointerException.
                val currentState = viewModel.currentFolderView.e() as FileNode?
                currentState!!.refresh()
            }

            8 -> {
                val label = arg1 as String
                val modifier = arg2 as r_2?
                val compose = p0 as o_2?
                p1 as Int
                FolderLabel(label, modifier, compose, b_2.y(1))
            }

            else -> {
                // Every kind other than 0 to 8 lands here.
                val state = arg1 as HideState?
                val modifier = arg2 as r_2?
                val compose = p0 as o_2?
                p1 as Int
                HideStateView(
                    state,
                    modifier,
                    compose,
                    b_2.y(49)
                )
            }
        }
        return Unit
    }
}
