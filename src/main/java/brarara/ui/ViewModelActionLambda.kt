/*
 * Deferred call into BraraRaViewModel. Index 0 builds the root folder, as the constructor uses it.
 * Any other index refreshes the current folder, which must be non-null, and returns Unit.
 */
package brarara.ui

class ViewModelActionLambda(
    val viewModel: BraraRaViewModel,
    val index: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (index) {
            0 -> viewModel.createRootFolder()
            else -> {
                viewModel.currentFolder.value!!.refresh()
                Unit
            }
        }
    }
}
