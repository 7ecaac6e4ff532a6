/*
 * Composes one row of the vault list, looked up by index in items. Each row gets a pointer input
 * handler that is remembered and rebuilt only when the view model or row instance changes. The
 * handler is keyed on the row, so a different row at this index restarts gesture handling. Folder
 * rows draw FolderItem and other rows draw FileItem, each told whether the row is in the view
 * model's selection. Every executed row ends with a call to T0_2.c.
 */
package brarara.ui

import androidx.compose.material3.T0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import app.media3.TreeRow
import f0.c_2

class ItemRowContent(
    val items: List<TreeRow>,
    val viewModel: BraraRaViewModel
) : (c_2, Int, Composer, Int) -> Unit {

    override fun invoke(scope: c_2, index: Int, composer: Composer, changed: Int) {
        val composerImpl = composer as ComposerImpl
        var dirty = changed
        // Bits 1–2 of changed describe scope. When the caller gave no information (0), the
        // composer compares it now and records 4 for changed or 2 for unchanged.
        if ((changed and 6) == 0) {
            dirty = (if (composerImpl.changed(scope)) 4 else 2) or changed
        }
        // Bits 4–5 do the same for index: 32 for changed, 16 for unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composerImpl.changed(index)) 32 else 16)
        }
        // 0x93 masks both slots, the 128 bit and bit 1. For example, dirty 2 + 16 + 128 = 146
        // makes the first argument false, which lets the composer skip.
        if (composerImpl.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            val item: TreeRow = items[index]
            composerImpl.startReplaceGroup(1547235965)
            // Reading the snapshot list during composition means adding or removing this row
            // recomposes it.
            val isSelected: Boolean = viewModel.selection.contains(item)
            val invalid = composerImpl.changedInstance(viewModel) or composerImpl.changedInstance(item)
            var handler = composerImpl.rememberedValue()
            // Composer.Empty marks a slot never written. The handler is created on first
            // composition and replaced only when viewModel or item is a different instance.
            if (invalid || handler === Composer.Empty) {
                handler = androidx.compose.foundation.text.selection.g_2(1, viewModel, item)
                composerImpl.updateRememberedValue(handler)
            }
            // Keying on item restarts the pointer handler when another row takes this position.
            val pointerModifier: Modifier = Modifier.pointerInput(item, handler as PointerInputEventHandler)
            // Folders and single media items use different row layouts
            if (item.isFolder) {
                composerImpl.startReplaceGroup(1547724493)
                // Folder rows must carry a non-null folder, or the !! throws.
                FolderItem(pointerModifier, item.folder!!, isSelected, composerImpl, 0)
                composerImpl.endReplaceGroup()
            } else {
                composerImpl.startReplaceGroup(1548089704)
                FileItem(
                    pointerModifier,
                    item,
                    isSelected,
                    F0.j.d(-1277951120, androidx.compose.runtime.t_2(1, viewModel), composerImpl),
                    composerImpl,
                    3072
                )
                composerImpl.endReplaceGroup()
            }
            T0_2.c(null, 0.0f, 0L, composerImpl, 0)
            composerImpl.endReplaceGroup()
        } else {
            composerImpl.skipToGroupEnd()
        }
    }
}
