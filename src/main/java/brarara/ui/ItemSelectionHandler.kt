/*
 * Applies a press on one tree row to the selection, mode flags and folder navigation held in the
 * view model; the variant fixed at construction decides which rules apply, and invoke always
 * returns Unit.
 */
package brarara.ui

import app.media3.TreeRow

class ItemSelectionHandler(
    val viewModel: BraraRaViewModel,
    val item: TreeRow,
    val variant: Int
) : Function1<Any?, Any?> {

    // Variant 0 starts selection with the item; the other variant toggles, opens or selects it.
    override fun invoke(offset: Any?): Any? {
        when (variant) {
            0 -> {
                val position = (offset as K0.c_2).a
                if (!viewModel.isItemSelectMode.value) {
                    viewModel.isFolderSelectMode.value = true
                    viewModel.selectedItems.add(item)
                }
            }
            else -> {
                val position = (offset as K0.c_2).a
                val itemSelectMode = viewModel.isItemSelectMode
                val selectedItems = viewModel.selectedItems
                if (viewModel.isFolderSelectMode.value) {
                    // remove returns false when the row was absent, so repeated presses alternate
                    // between removing and adding it.
                    if (!selectedItems.remove(item)) {
                        selectedItems.add(item)
                    }
                } else {
                    if (itemSelectMode.value) {
                        viewModel.handleBackPress()
                    } else if (item.isFolder) {
                        viewModel.navigateTo(item.subFolder!!)
                    } else {
                        // Clearing first leaves this row as the only selection when item-select
                        // mode turns on.
                        selectedItems.clear()
                        selectedItems.add(item)
                        itemSelectMode.value = true
                    }
                }
            }
        }
        return Unit
    }
}
