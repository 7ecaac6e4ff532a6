/*
 * Shows the vault's hidden files as a Compose list, and is the base that BraraRaFragment extends
 * for browsing inside a folder. Subclasses change its behavior through the open hooks.
 * getFilesViewModel supplies the list and onRowClick handles taps. onBackPressed may consume Back,
 * and selection and unvaultAction feed the list's selection and unvault button, which are null
 * here. The list is redrawn on each folderItemsView emission, and the action-bar subtitle is set
 * again on each resume.
 */
package com.brivinor.brarara

import actionbar.ActionBarPresets
import app.main.CameraState
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.findNavController
import hiddenfiles.HiddenFilesViewModel
import app.media3.TreeRow
import brarara.ui.BraraRaViewModel
import brarara.ui.HiddenFilesNavigation
import brarara.ui.HiddenFilesViewModelLambda

open class HiddenFilesViewerFragment : Fragment() {

    /**
     * Created lazily from the owner that HiddenFilesViewModelLambda(this, 3) yields, so a subclass
     * that overrides getFilesViewModel never creates it. The JvmName keeps this getter from
     * clashing with the getFilesViewModel() method on the JVM.
     */
    @get:JvmName("getFilesViewModelLazily")
    private val filesViewModel: HiddenFilesViewModel by viewModels(HiddenFilesViewModelLambda(this, 3) as () -> ViewModelStoreOwner)

    /**
     * Holds the action-bar config that updateTitle writes; its store, extras and factory come from
     * three HiddenFilesViewModelLambda variants.
     */
    protected val titleViewModel: CameraState by createViewModelLazy(CameraState::class, HiddenFilesViewModelLambda(this, 0) as () -> ViewModelStore, HiddenFilesViewModelLambda(this, 1) as () -> CreationExtras, HiddenFilesViewModelLambda(this, 2) as () -> ViewModelProvider.Factory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back is the screen's own first (onBackPressed); otherwise it navigates up.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            // onBackPressed runs first, and navigateUp happens only when it returns false. The
            // callback is registered with this fragment as owner, so it goes away with the
            // fragment's lifecycle.
            if (!onBackPressed()) findNavController().navigateUp()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = ComposeView(requireContext())
        // Observed with viewLifecycleOwner, so the observer stops when the view is destroyed. Each
        // new value replaces the whole Compose content, and selection() and unvaultAction() are
        // read again at that moment.
        getFilesViewModel().folderItemsView.observe(viewLifecycleOwner, {
            view.setContentWithTheme {
                FolderItemsView(
                    folderItemsView = it,
                    widthPx = FileSize.MAX_THUMBNAIL_DIMENSION_PIXELS,
                    onRowClick = ::onRowClick,
                    selection = selection(),
                    onUnvault = unvaultAction(),
                )
            }
        })

        val typedValue = TypedValue()
        // If the theme has no actionBarSize, the view keeps zero padding. For example, a 56dp bar
        // at density 2.0 gives 112 px of top padding, so the rows start below the bar.
        if (requireActivity().theme.resolveAttribute(
                android.R.attr.actionBarSize,
                typedValue,
                true
            )
        ) {
            val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                typedValue.data,
                resources.displayMetrics
            )
            view.setPadding(
                /* left = */ 0,
                /* top = */ actionBarHeight,
                /* right = */ 0,
                /* bottom = */ 0
            )
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from another screen restores this screen's subtitle;
        // subclasses override updateTitle to set their own.
        updateTitle()
    }

    open fun updateTitle() {
        titleViewModel.config.value = ActionBarPresets.primary.copy(
            subTitle = getString(2132017453)
        )
    }

    /**
     * A folder of the list opens in the folder screen, whose activity-scoped view model is moved
     * to it first.
     */
    protected open fun onRowClick(row: TreeRow) {
        // A row with no subfolder does nothing in this base screen.
        val folder = row.subfolder ?: return
        val folderViewModel: BraraRaViewModel by createViewModelLazy(BraraRaViewModel::class, HiddenFilesViewModelLambda(this, 0) as () -> ViewModelStore, HiddenFilesViewModelLambda(this, 1) as () -> CreationExtras, HiddenFilesViewModelLambda(this, 2) as () -> ViewModelProvider.Factory)
        // navigateTo runs before navigate, so the folder is already set on the view model when the
        // folder screen is created.
        folderViewModel.navigateTo(folder)
        findNavController().navigate(HiddenFilesNavigation.directions.actionHiddenFilesViewerFragmentToBraraRaFragment())
    }

    /**
     * True when Back was taken by the screen itself.
     */
    protected open fun onBackPressed(): Boolean = false

    /**
     * Null leaves the list without a selection; BraraRaFragment returns its view model's
     * selection.
     */
    protected open fun selection(): List<TreeRow>? = null

    protected open fun unvaultAction(): (() -> Unit)? = null

    /**
     * BraraRaFragment overrides this to return its own view model, and the list observed in
     * onCreateView then comes from there.
     */
    protected open fun getFilesViewModel(): HiddenFilesViewModel {
        return filesViewModel
    }
}
