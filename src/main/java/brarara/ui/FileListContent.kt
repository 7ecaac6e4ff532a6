/*
 * Holds three composable bodies in one class, and the secondary constructor used fixes kind. Kind
 * 0 is produced by the view-model constructor and draws the folder listing. Kind 1 forwards to
 * FolderItem, and kind 2 passes a cached click handler and one of two ButtonContents to T0_2. The
 * fields state and files hold different types for each kind and are cast back in invoke. Because
 * of this, a constructor and its branch in invoke have to change together, or the casts fail at
 * runtime.
 */
package brarara.ui

import actions.ActionCallbacks
import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.material3.B1_2
import androidx.compose.material3.C1_2
import androidx.compose.material3.T0_2
import androidx.compose.material3.u1_2
import androidx.compose.runtime.b1_2
import androidx.compose.runtime.h0_2
import callbacks.ListCallbacks
import checks.ArgumentChecks
import content.ButtonContents
import lists.ListLayouts
import app.media3.FileNode
import nodes.NodeUpdates
import java.util.ArrayList

/** Composable body shared by the file list screen; [kind] selects which body runs. */
class FileListContent private constructor(
    @JvmField val kind: Int,
    @JvmField val state: Any,
    @JvmField val files: Any,
    @JvmField val inVault: Boolean
) : Function2<Any?, Any?, Any?> {

    /**
     * Kind 1 stores the modifier in state and the node in files. The changed argument is not kept,
     * and invoke passes fixed flags instead.
     */
    constructor(modifier: androidx.compose.ui.r_2, node: FileNode, inVault: Boolean, changed: Int) :
        this(1, modifier, node, inVault)

    /**
     * Kind 0 stores the view model in state and the file list in files.
     */
    constructor(viewModel: BraraRaViewModel, files: ArrayList<*>, inVault: Boolean) :
        this(0, viewModel, files, inVault)

    /**
     * Kind 2 stores the click lambda in state and the holder in files.
     */
    constructor(inVault: Boolean, onClick: () -> Unit, holder: h0_2) :
        this(2, onClick, holder, inVault)

    override fun invoke(composerParam: Any?, changedParam: Any?): Any? {
        val companion = androidx.compose.runtime.o_2.a
        // Any kind other than 0 or 1 runs the third branch.
        when (kind) {
            0 -> {
                val viewModel = state as BraraRaViewModel
                val list = files as ArrayList<*>
                val changed = changedParam as Int
                val composer = composerParam as androidx.compose.runtime.u_2
                // When O returns false, only R runs. This uses the same bit test as the other
                // bodies: the lowest bit, and whether the two low bits differ from 2.
                if (composer.O(changed and 1, (changed and 3) != 2)) {
                    val modifier = androidx.compose.ui.r_2.a
                    val alignment = androidx.compose.ui.f_2.a
                    // Column node
                    val measurePolicy = androidx.compose.foundation.layout.q_2.a(
                        androidx.compose.foundation.layout.i_2.c,
                        alignment.getStart(), composer, 0
                    )
                    val keyHash = composer.V.hashCode()
                    val locals = composer.l()
                    val materialized = androidx.compose.ui.a_2.b(composer, modifier)
                    val node = androidx.compose.ui.node.j.a0
                    val constructor = node.getConstructor()
                    composer.Z()
                    if (composer.U) {
                        composer.k(constructor)
                    } else {
                        composer.j0()
                    }
                    androidx.compose.runtime.b_2.v(composer, measurePolicy, node.getSetMeasurePolicy())
                    androidx.compose.runtime.b_2.v(composer, locals, node.getSetResolvedCompositionLocals())
                    val setCompositeKeyHash = node.getSetCompositeKeyHash()
                    if (composer.U || composer.L() != keyHash) {
                        NodeUpdates.setKeyHash(keyHash, composer, keyHash, setCompositeKeyHash)
                    }
                    androidx.compose.runtime.b_2.v(composer, materialized, node.getSetModifier())

                    // The heading is the current folder's path, read from currentFolderData with
                    // null-safe calls. If the folder data, its file or its path is null, the
                    // fallback string is used.
                    val currentFolderData = viewModel.currentFolderData.e() as FileNode?
                    val path = currentFolderData?.file?.path ?: ""
                    val style = (composer.j(C1_2.a) as B1_2).j_2
                    u1_2.b(
                        path, androidx.compose.foundation.layout.S_2.i(modifier, 8f), 0L, 0L, null, 0L, null, 0L, 0,
                        false, 0, 0, style, composer, 48, 0, 65532
                    )
                    // A non-empty list shows the list, and an empty one shows a message instead.
                    // For example, a list of 3 entries takes the first branch, while an empty list
                    // in the vault shows "Tap + to add files to vault".
                    if (list.size > 0) {
                        composer.W(-1812029905)
                        // The weight is the constant 1.0f, so this check never fails. It is the
                        // guard for a positive weight.
                        if (!(1.0f > 0.0)) {
                            ArgumentChecks.fail("invalid weight; must be greater than zero")
                        }
                        // A weight of 1 with fill true gives the list all height left after the
                        // path text and the controls bar.
                        val weighted = modifier.then(LayoutWeightElement(1.0f, true))
                        // The item builder is rebuilt only when h reports a change in the list or
                        // the view model, or when L returns the empty value. Otherwise the cached
                        // ListCallbacks is reused.
                        val invalid = composer.h(list) or composer.h(viewModel)
                        var itemContent = composer.L()
                        if (invalid || itemContent == companion.getEmpty()) {
                            itemContent = ListCallbacks(26, list, viewModel)
                            composer.g0(itemContent)
                        }
                        ListLayouts.verticalList(
                            weighted, null, null, null, null, null, false, null,
                            itemContent as Function1<Any?, Any?>, composer, 0
                        )
                        composer.p(false)
                    } else {
                        composer.W(-1809864028)
                        val emptyMessage = if (inVault) "Tap + to add files to vault" else "This folder is empty"
                        if (!(1.0f > 0.0)) {
                            ArgumentChecks.fail("invalid weight; must be greater than zero")
                        }
                        // The message gets the same weight as the list and is centred
                        // horizontally, so it fills the space the list would use.
                        val weighted = modifier.then(LayoutWeightElement(1.0f, true))
                        val centerHorizontally = alignment.getCenterHorizontally()
                        FolderLabel(emptyMessage, weighted.then(HorizontalAlignElement(centerHorizontally)), composer, 0)
                        composer.p(false)
                    }
                    // The controls bar appears only while isFolderSelectMode holds true. It gets
                    // the negation of inVault and the current number of selected items.
                    if ((viewModel.isFolderSelectMode as b1_2).value as Boolean) {
                        composer.W(-1809264674)
                        FileControlsBar(!inVault, viewModel.selectedItems.size, viewModel, composer, 384)
                    } else {
                        composer.W(-1821392091)
                    }
                    // This p(false) follows the select-mode branch, and p(true) then follows the
                    // column.
                    composer.p(false)
                    composer.p(true)
                } else {
                    composer.R()
                }
            }

            // Kind 1 gives FolderItem the stored modifier, node and inVault, with b_2.y(1) as its
            // flags.
            1 -> FolderItem(
                state as androidx.compose.ui.r_2,
                files as FileNode,
                inVault,
                composerParam as androidx.compose.runtime.o_2,
                androidx.compose.runtime.b_2.y(1)
            )

            else -> {
                val onClick = state as () -> Unit
                val holder = files as h0_2
                val changed = changedParam as Int
                val composer = composerParam as androidx.compose.runtime.u_2
                // The button body shares the same skip test, and only R runs when it fails.
                if (composer.O(1 and changed, (changed and 3) != 2)) {
                    if (inVault) {
                        composer.W(-1013636885)
                        // In the vault, the handler is rebuilt whenever f reports onClick as
                        // changed and pairs onClick with holder.
                        val invalid = composer.f(onClick)
                        var handler = composer.L()
                        if (invalid || handler == companion.getEmpty()) {
                            handler = ActionCallbacks(28, onClick, holder)
                            composer.g0(handler)
                        }
                        T0_2.b(
                            handler as () -> Unit, null, false, null, null, null, null,
                            ButtonContents.vaultContent, composer, 805306368
                        )
                        composer.p(false)
                    } else {
                        composer.W(-1013309928)
                        // Outside the vault, there is no change check. The handler is built from
                        // holder once, when L returns the empty value, and kept afterwards.
                        var handler = composer.L()
                        if (handler == companion.getEmpty()) {
                            handler = androidx.compose.foundation.lazy.layout.D_2(holder, 4)
                            composer.g0(handler)
                        }
                        // The two calls differ only in the handler, the content (defaultContent
                        // instead of vaultContent) and the last flag argument.
                        T0_2.b(
                            handler as () -> Unit, null, false, null, null, null, null,
                            ButtonContents.defaultContent, composer, 805306374
                        )
                        composer.p(false)
                    }
                } else {
                    composer.R()
                }
            }
        }
        return Unit
    }
}
