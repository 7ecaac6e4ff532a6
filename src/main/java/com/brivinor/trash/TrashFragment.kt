/*
 * Shows the trashed media of the vault that the activity-scoped CameraState has selected. onCreate
 * copies that vault into the shared TrashViewModel. onCreateView inflates the layout and stores
 * every required child view in binding, which onViewCreated then wires to click listeners, a fast
 * scroller, the adapter in TRASH mode, the subscription warning and the timeout spinner. While the
 * fragment is resumed it sits in the activity's back press handlers, so a back press first clears
 * any adapter selection. The action bar title is set again on view creation, on resume and on
 * configuration change.
 */
package com.brivinor.trash

import album.AlbumItemCallbacks
import app.album.ui.LayoutMode
import app.album.ui.MediaItemAdapter
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.back.BackPressHandler
import app.back.BackPressedObservable
import app.actioncenter.ServiceProvider
import app.hilt.fragments.HiltFragmentBase
import bindings.TrashBinding
import com.brivinor.R
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.App
import com.brivinor.main.MainActivity
import com.brivinor.views.ScalableRecyclerView
import com.brivinor.views.menu.DescriptionToastingImageButton
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import app.store.BillingSource
import app.trash.ui.TrashAction
import app.trash.ui.TrashClickListener
import app.trash.ui.TrashItemHandler
import app.trash.ui.TrashTimeoutSelectionListener
import trashui.TrashViewModel
import app.util.ActionBarDefaults
import app.main.InjectableActivity
import app.main.CameraState
import me.zhanghai.android.fastscroll.FastScrollerBuilder
import me.zhanghai.android.fastscroll.RecyclerViewHelper
import util.ResourceUtils
import vault.VaultId
import androidx.viewbinding.ViewBindings

/**
 * Lists the items in the trash.
 *
 * @see TrashViewModel
 * @see MediaItemAdapter
 */
class TrashFragment : HiltFragmentBase(4), BackPressHandler {

  companion object {
    const val DEFAULT_MODE = 0
  }

  /**
   * Read only in onViewCreated, for the gallery layout mode and the stored trash timeout.
   */
  @Inject
  lateinit var settings: AppSettings

  /**
   * Queried once in onViewCreated, and its result decides whether the trash warning image is
   * visible.
   */
  @Inject
  lateinit var store: BillingSource

  /**
   * Scoped to the activity, so this fragment shares it with the host: it supplies the current
   * vault and receives the action bar config.
   */
  private val mainViewModel: CameraState by activityViewModels()

  /**
   * Scoped to the activity, so it outlives this fragment's view, and its items list drives the
   * empty state on each resume.
   */
  private val viewModel: TrashViewModel by activityViewModels()

  /**
   * Null until onCreateView finds every required view, and every later binding!! access relies on
   * that having happened.
   */
  var binding: TrashBinding? = null

  /**
   * Built lazily by invoking TrashAction with kind 0, and the cast throws if that result is not a
   * MediaItemAdapter.
   */
  private val adapter: MediaItemAdapter by lazy { TrashAction(this, 0).invoke() as MediaItemAdapter }

  val itemHandler = TrashItemHandler(this)

  val itemLongHandler = TrashItemHandler(this)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The !! throws if the activity has no current vault by the time the fragment is created.
    val vault = mainViewModel.currentVault.value!!
    // Wraps the raw value in a new VaultId so that the trash view model lists the same vault as
    // the main screen.
    viewModel.currentVault.value = VaultId(vault.value)
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View {
    val view = inflater.inflate(R.layout.fragment_trash, null, false)
    // Holds the id of the first missing view, which is used only to build the exception message
    // below.
    val i: Int
    // The lookups are nested, so the first view that is absent ends the chain and its id goes into
    // i.
    val button =
        ViewBindings.findChildViewById(view, R.id.button) as DescriptionToastingImageButton?
    if (button != null) {
      val emptyView =
          ViewBindings.findChildViewById(view, R.id.empty_view) as TextView?
      if (emptyView != null) {
        val recyclerView =
            ViewBindings.findChildViewById(view, R.id.recycler_view) as ScalableRecyclerView?
        if (recyclerView != null) {
          val imageView = ViewBindings.findChildViewById(view, R.id.imageView) as ImageView?
          if (imageView != null) {
            val firstButton =
                ViewBindings.findChildViewById(
                    view,
                    R.id.first_button
                  ) as DescriptionToastingImageButton?
            if (firstButton != null) {
              val secondButton =
                  ViewBindings.findChildViewById(
                      view,
                      R.id.second_button
                    ) as DescriptionToastingImageButton?
              if (secondButton != null) {
                val titleView =
                    ViewBindings.findChildViewById(view, R.id.title_view) as TextView?
                if (titleView != null) {
                  val spinner = ViewBindings.findChildViewById(view, R.id.spinner) as Spinner?
                  if (spinner != null) {
                    binding =
                        TrashBinding().apply {
                          this.button = button
                          this.emptyView = emptyView
                          this.recyclerView = recyclerView
                          this.imageView = imageView
                          this.firstButton = firstButton
                          this.secondButton = secondButton
                          this.spinner = spinner
                        }
                    // The cast throws ClassCastException if the root of fragment_trash is not a
                    // RelativeLayout.
                    return view as RelativeLayout
                  }
                  i = R.id.spinner
                } else i = R.id.title_view
              } else i = R.id.second_button
            } else i = R.id.first_button
          } else i = R.id.imageView
        } else i = R.id.recycler_view
      } else i = R.id.empty_view
    } else i = R.id.button
    // For example, if every view exists except the spinner, the message names the resource of
    // R.id.spinner.
    throw NullPointerException(
        "Missing required view with ID: ".plus(view.resources.getResourceName(i))
      )
  }

  override fun onPause() {
    super.onPause()
    // Unregisters here and registers again in onResume, so back presses reach this fragment only
    // while it is resumed.
    val observable = activity as BackPressedObservable?
    (observable!! as InjectableActivity).backPressHandlers.remove(this)
  }

  override fun onResume() {
    super.onResume()
    updateTitle()
    (activity as MainActivity).backPressHandlers.add(this)
    // The !! assumes that items already holds a value, and an empty list switches the screen to
    // the empty view.
    updateEmptyState(viewModel.items.value!!.size == 0)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Each button gets the same listener class, told apart by kind: 0 for firstButton, 1 for
    // button, 2 for secondButton.
    binding!!.firstButton.setOnClickListener(TrashClickListener(this, 0))
    binding!!.button.setOnClickListener(TrashClickListener(this, 1))
    binding!!.secondButton.setOnClickListener(TrashClickListener(this, 2))
    // The fast scroller reads the recycler view through a helper that uses AlbumItemCallbacks with
    // kind 1.
    val touchBinder = FastScrollerBuilder(binding!!.recyclerView)
    val itemCallbacks = AlbumItemCallbacks(1, this)
    touchBinder.setViewHelper(RecyclerViewHelper(binding!!.recyclerView, itemCallbacks))
    touchBinder.build()
    binding!!.recyclerView.setLayoutMode(settings.getGalleryLayoutMode())
    binding!!.recyclerView.adapter = adapter
    if (ResourceUtils.getBoolean(App.context, 2131034126)) {
      binding!!.recyclerView.layoutAnimation = null
    }
    // The adapter and the recycler view are both set to TRASH, so item binding and layout agree on
    // the same mode.
    adapter.viewMode = LayoutMode.TRASH
    binding!!.recyclerView.setLayoutMode(LayoutMode.TRASH)
    updateTitle()
    // The warning shows only when the store reports no subscriptions, and the same flag is passed
    // to the timeout listener.
    val trashWarningMessageShouldBeShown = store.hasSubscriptions().not()
    binding!!.imageView.visibility =
        when {

          trashWarningMessageShouldBeShown -> VISIBLE
          else -> GONE
        }
    val timeoutOptions = requireContext().resources.getStringArray(R.array.pref_trash_timeout_entries)
    // Shared with the selection listener, which updates it when the user picks another timeout
    val timeoutListIndex = Ref.IntRef()
    // Matches the stored timeout's string form against the entries, and indexOf returns -1 when
    // nothing matches.
    timeoutListIndex.element =
        timeoutOptions.indexOf(settings.getTrashTimeout().toString())
    // When there is no match the fourth entry is selected, which requires the array to have at
    // least four items.
    if (timeoutListIndex.element == -1) timeoutListIndex.element = 3
    binding!!.spinner.setSelection(timeoutListIndex.element)
    binding!!.spinner.onItemSelectedListener =
        TrashTimeoutSelectionListener(
            trashWarningMessageShouldBeShown,
            timeoutListIndex,
            this,
            timeoutOptions
          )
  }

  override fun onBackPressed(): Boolean {
    // Returns true only when a selection existed and was cleared; otherwise it returns false so
    // that back handling goes on elsewhere.
    val adapterSelectedItems = adapter.selectedItems.size > 0
    if (adapterSelectedItems) {
      adapter.clearSelection()
      return true
    }
    return false
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Sets the title again after rotation or a locale change, so that getString picks up the
    // current resources.
    updateTitle()
  }

  /**
   * Public accessors for the private adapter and view model.
   */
  fun getMediaAdapter(): MediaItemAdapter = adapter

  fun getTrashViewModel(): TrashViewModel = viewModel

  /**
   * Exactly one of the recycler view and the empty view is visible after each call.
   */
  fun updateEmptyState(showEmptyState: Boolean) {
    binding!!.recyclerView.visibility =
        when {

          showEmptyState -> GONE
          else -> VISIBLE
        }
    binding!!.emptyView.visibility =
        when {

          showEmptyState -> VISIBLE
          else -> GONE
        }
  }

  fun updateTitle() {
    // Replaces the whole action bar config with a copy of the defaults that has the trash title,
    // no subtitle and ServiceProvider(10) as the title click.
    mainViewModel.actionBarConfig.value = (
        ActionBarDefaults.DEFAULT.copy(
            title = getString(R.string.trash),
            subTitle = null,
            onTitleClick = ServiceProvider(10)
          )
      )
  }
}
