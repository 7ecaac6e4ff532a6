/*
 * Provides an overlay menu, hidden at first, for choosing the album sort order, the media-type
 * filter and the gallery layout mode. Setup inflates the layout, builds the binder of radio groups
 * and icons, and marks the choices already stored in the app settings. The set* methods only
 * update that UI, while applyFilter and setLayoutMode also write the settings and push the change
 * to the album viewer fragment, so sortFilterListener or albumFragment must be assigned first. A
 * companion flag is shared by every instance, and hide() fades the menu out.
 */
package com.brivinor.album

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import app.album.ui.LayoutMode
import app.album.ui.MenuAnimationListener
import app.album.ui.SortFilterClickListener
import app.album.ui.SortFilterMenuBinder
import app.media3.MediaType
import app.media3.r_2
import com.brivinor.R
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.views.ScalableRecyclerView
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.EntryPointAccessors
import javax.inject.Inject

@AndroidEntryPoint
class SortFilterMenu(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    var mContext: Context? = null
    var mLayout: RelativeLayout? = null
    var viewHandles: SortFilterMenuBinder? = null
    @JvmField
    var sortFilterListener: OnSortFilterListener? = null
    @Inject
    lateinit var settings: VaultLocation
    /**
     * Set when hide() starts the fade-out, so a second hide() during the animation returns false
     * instead of restarting it.
     */
    var hiding = false
    var albumFragment: AlbumViewerFragment? = null

    init {
        setup(context)
    }

    private fun setup(context: Context) {
        mContext = context
        mLayout = LayoutInflater.from(context).inflate(R.layout.sort_filter_menu, this) as RelativeLayout
        // Consume clicks on the menu itself
        setOnClickListener { }
        viewHandles = SortFilterMenuBinder(this)
        visibility = View.GONE
        // The settings are read while still in init, so they are taken from the application
        // component here.
        settings = EntryPointAccessors.fromApplication(context, r_2::class.java).getSettings()
        setGridView((settings as AppSettings).getGalleryLayoutMode())
        setSort((settings as AppSettings).getSortOrder())
        setFilter(MediaType.MEDIA)
        // Replaces the empty listener set above, since a view keeps only one click listener;
        // clicks on the menu then go to SortFilterClickListener.
        setOnClickListener(SortFilterClickListener(this, 0))
    }

    /**
     * Returns true only when it starts a fade-out: the menu must not be GONE and no fade-out may
     * already be running. menuOpen is cleared at once, before the animation ends.
     */
    fun hide(): Boolean {
        if (visibility != View.GONE && !hiding) {
            this.hiding = true
            menuOpen = false
            val anim = AnimationUtils.loadAnimation(mContext, R.anim.top_menu_fade_out)
            anim.setAnimationListener(MenuAnimationListener(this, 0))
            startAnimation(anim)
            return true
        }
        return false
    }

    fun applyFilter(mediaType: MediaType) {
        (settings as AppSettings).mediaType = mediaType
        // Needs sortFilterListener set, and it must be an AlbumViewerFragment. The media type is
        // saved first, then the saved sort is applied again and the view model's filter is
        // updated.
        val listener = sortFilterListener!!
        val sort = (settings as AppSettings).getSortOrder()
        val fragment = listener as AlbumViewerFragment
        fragment.applySort(sort)
        fragment.viewModel.mediaTypeFilter.setValue(mediaType)
    }

    fun setSort(sortBy: SortType) {
        val binder: SortFilterMenuBinder = viewHandles!!
        // Checks the first radio button whose tag equals sortBy and stops there; if no tag
        // matches, the sort group is left as it was.
        for (rb in binder.radioButtons) {
            if (rb!!.getTag() == sortBy) {
                binder.sortGroup.check(rb.getId())
                return
            }
        }
    }

    fun setFilter(filterBy: MediaType) {
        val binder: SortFilterMenuBinder = viewHandles!!
        val group = binder.orderGroup
        // MEDIA, VIDEO and PHOTO map to options one, two and three; any other type leaves the
        // group unchanged.
        when (filterBy) {
            MediaType.MEDIA -> group.check(binder.optionOneRadio!!.getId())
            MediaType.PHOTO -> group.check(binder.optionThreeRadio!!.getId())
            MediaType.VIDEO -> group.check(binder.optionTwoRadio!!.getId())
            else -> {}
        }
    }

    fun setLayoutMode(mode: LayoutMode) {
        val s = settings as AppSettings
        // The key gets the vault suffix, so each vault keeps its own stored mode. albumFragment
        // and its binding must be set before this call.
        s.saveInt(mode.ordinal, "gallery_layout_mode" + s.vaultSuffix())
        val albumViewerFragment = albumFragment!!
        (albumViewerFragment.binding!!.recyclerView as ScalableRecyclerView).setLayoutMode(mode)
        setGridView(mode)
    }

    fun setGridView(mode: LayoutMode) {
        val binder: SortFilterMenuBinder = viewHandles!!
        // All three icons are dimmed to alpha 100 of 255, then the icon for the mode is made fully
        // opaque: GRID lights ascIcon, LIST lights descIcon and STAGGERED lights checkIcon.
        binder.checkIcon.getDrawable().setAlpha(100)
        binder.ascIcon.getDrawable().setAlpha(100)
        binder.descIcon.getDrawable().setAlpha(100)
        when (mode) {
            LayoutMode.LIST -> binder.descIcon.getDrawable().setAlpha(255)
            LayoutMode.GRID -> binder.ascIcon.getDrawable().setAlpha(255)
            LayoutMode.STAGGERED -> binder.checkIcon.getDrawable().setAlpha(255)
            else -> {}
        }
    }

    fun setSortFilterListener(sortFilterListener: OnSortFilterListener?) {
        this.sortFilterListener = sortFilterListener
    }

    /**
     * The album sort orders. The name is what the settings store ("sort_string"); toString gives
     * the column key that older settings stored instead.
     */
    enum class SortType(private val key: String) {
        DATE("date_added"),
        SIZE("_size"),
        TYPE("mime_type"),
        NAME("_display_name"),
        RANDOM("random");

        /**
         * Example: SIZE.toString() gives "_size", while SIZE.name stays "SIZE".
         */
        override fun toString(): String = key
    }

    /**
     * The older name of the layout modes, with the same ordinals as app.album.ui.LayoutMode (both
     * are stored under "gallery_layout_mode").
     */
    enum class ViewMode {
        LIST,
        GRID,
        STAGGERED
    }

    companion object {
        /**
         * Held in the companion, so it is one value shared by every menu instance; hide() clears
         * it.
         */
        var menuOpen = false
    }
}
