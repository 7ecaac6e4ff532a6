/*
 * A RecyclerView subclass that lays out its items in a vertical staggered grid and derives the
 * span count from its measured width divided by a per-mode column width. That width is read from
 * the injected settings under a key built from a styled attribute plus the current layout mode,
 * with a dimension attribute as the fallback. Touch events feed a pinch detector, and multi-finger
 * events are kept from scrolling. setLayoutMode swaps in a fresh layout manager and tries to keep
 * the first visible item in view. Scroll, layout and view-holder calls are wrapped so that index
 * or adapter-inconsistency failures run recoverFromInvalidState, which a shared flag keeps from
 * re-entering until its posted follow-up has run.
 */
package com.brivinor.views

import app.activity.CompositeActivityCallbacks
import app.activity.LifecycleObserver
import app.album.ui.FallbackViewHolder
import app.album.ui.LayoutMode
import app.album.ui.MediaItemAdapter
import app.dispatch.CodeUtils
import app.zoom.ComponentEntryPoint
import app.zoom.PinchZoomListener
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.AppScopedComponent
import com.brivinor.lightspeed.StyleableIds
import dagger.hilt.internal.GeneratedComponentManager
import kotlin.math.max
import kotlin.math.min

/**
 * Implementing GeneratedComponentManager lets the init block reach the Hilt component through
 * generatedComponent().
 */
class ScalableRecyclerView(context: Context, attrs: AttributeSet?) : androidx.recyclerview.widget.RecyclerView(context, attrs, 0), GeneratedComponentManager<Any> {
    companion object {
        /**
         * Used both as the view type whose recycled pool is capped at 50 and as the starting index
         * of the maximum search in getLastCompletelyVisiblePosition.
         */
        const val DEFAULT_INDEX = 0
    }

    /**
     * Created on the first generatedComponent() call. Its null initializer sits above the init
     * block, and property initializers run in textual order, so it must stay there or it would
     * wipe the manager created during construction.
     */
    private var componentManager: ViewComponentManager? = null
    /**
     * The width the span count was last computed for. setLayoutMode stores -1 so that the next
     * measure always recomputes.
     */
    private var lastMeasuredWidth = 0
    /**
     * The smallest fully visible position captured before a mode switch, or NO_POSITION when none
     * should be restored.
     */
    private var savedFirstPosition = 0
    /**
     * Set for the whole recovery and cleared only by its posted runnable or by its outer catch.
     * While it is set, recoverFromInvalidState returns at once and setLayoutMode skips restoring
     * the scroll position.
     */
    internal var recoveringFromError = false

    fun setNumColumns(value: Int) {
        // Clamps to one span. For example, a width of 100 with a column width of 300 rounds to 0
        // and becomes 1. Nothing happens with no layout manager, and a manager of another type
        // fails the cast.
        val spanCount = max(value, 1)
        (layoutManager as androidx.recyclerview.widget.StaggeredGridLayoutManager?)?.spanCount = spanCount
    }

    /**
     * Keeps the dependency lookup in init from running twice.
     */
    private var injected: Boolean = false
    /**
     * Assigned only outside edit mode, so setAdapter and setLayoutMode must not run in a layout
     * preview.
     */
    lateinit var settings: VaultLocation
    lateinit var lifecycleObserver: LifecycleObserver

    var layoutMode: LayoutMode = LayoutMode.STAGGERED
        private set
    private val scaleDetector: ScaleGestureDetector
    /**
     * Styled attribute at index 1. It prefixes every thumbnail-size key, so each view using a
     * different value keeps separate sizes.
     */
    val layoutPrefsKey: String?
    var columnWidth: Int = 0
    /**
     * Styled attribute at index 0, or 64 px when it is absent. Used whenever the stored size is 0.
     */
    private val defaultColumnWidth: Int

    /**
     * Valid means 0 until itemCount - 1. With 10 items, 9 is valid and 10 is not. With no adapter
     * or an empty one, no position is valid.
     */
    fun isValidPosition(position: Int): Boolean {
        return adapter?.let { position >= 0 && position < it.itemCount } ?: false
    }

    /**
     * Safe wrapper for scrollToPosition that handles invalid positions gracefully
     */
    override fun scrollToPosition(position: Int) {
        // An out-of-range position is logged and triggers recovery instead of reaching the
        // superclass. Only an IllegalStateException whose message contains "Inconsistency
        // detected" is absorbed; any other is rethrown.
        try {
            if (isValidPosition(position)) {
                super.scrollToPosition(position)
            } else {
                Log.w("ScalableRecyclerView", "Attempted to scroll to invalid position: $position")
                recoverFromInvalidState()
            }
        } catch (e: IndexOutOfBoundsException) {
            Log.w("ScalableRecyclerView", "Caught IndexOutOfBoundsException during scroll to position $position, attempting recovery", e)
            recoverFromInvalidState()
        } catch (e: IllegalStateException) {
            if (e.message?.contains("Inconsistency detected") == true) {
                Log.w("ScalableRecyclerView", "Caught adapter inconsistency during scroll to position $position, attempting recovery", e)
                recoverFromInvalidState()
            } else {
                throw e
            }
        }
    }

    /**
     * Safe wrapper for smoothScrollToPosition that handles invalid positions gracefully
     */
    override fun smoothScrollToPosition(position: Int) {
        // Follows the same rules as scrollToPosition, for the animated scroll.
        try {
            if (isValidPosition(position)) {
                super.smoothScrollToPosition(position)
            } else {
                Log.w("ScalableRecyclerView", "Attempted to smooth scroll to invalid position: $position")
                recoverFromInvalidState()
            }
        } catch (e: IndexOutOfBoundsException) {
            Log.w("ScalableRecyclerView", "Caught IndexOutOfBoundsException during smooth scroll to position $position, attempting recovery", e)
            recoverFromInvalidState()
        } catch (e: IllegalStateException) {
            if (e.message?.contains("Inconsistency detected") == true) {
                Log.w("ScalableRecyclerView", "Caught adapter inconsistency during smooth scroll to position $position, attempting recovery", e)
                recoverFromInvalidState()
            } else {
                throw e
            }
        }
    }

    /**
     * Safe wrapper for onLayout that catches and recovers from inconsistency errors
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The layout pass that threw is abandoned. The runnable posted by recovery requests a new
        // layout.
        try {
            super.onLayout(changed, l, t, r, b)
        } catch (e: IndexOutOfBoundsException) {
            Log.w("ScalableRecyclerView", "Caught IndexOutOfBoundsException during layout, attempting recovery", e)
            recoverFromInvalidState()
        } catch (e: IllegalStateException) {
            if (e.message?.contains("Inconsistency detected") == true) {
                Log.w("ScalableRecyclerView", "Caught adapter inconsistency during layout, attempting recovery", e)
                recoverFromInvalidState()
            } else {
                throw e
            }
        }
    }

    /**
     * Safe wrapper for getChildViewHolder that handles invalid states
     */
    override fun getChildViewHolder(child: View): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // Returns a FallbackViewHolder wrapping the child instead of throwing.
        // recoverFromInvalidState calls this method itself, but because its flag is already set,
        // the nested recovery returns immediately.
        return try {
            super.getChildViewHolder(child)
        } catch (e: IndexOutOfBoundsException) {
            Log.w("ScalableRecyclerView", "Caught IndexOutOfBoundsException during view holder creation, attempting recovery", e)
            recoverFromInvalidState()
            // Return a default view holder to prevent crashes
            FallbackViewHolder(child)
        } catch (e: IllegalStateException) {
            if (e.message?.contains("Inconsistency detected") == true) {
                Log.w("ScalableRecyclerView", "Caught adapter inconsistency during view holder creation, attempting recovery", e)
                recoverFromInvalidState()
                // Return a default view holder to prevent crashes
                FallbackViewHolder(child)
            } else {
                throw e
            }
        }
    }

    /**
     * Attempt to recover from an invalid state by clearing caches and resetting position
     */
    fun recoverFromInvalidState() {
        // Re-entry guard. Recovery triggered while a previous one awaits its posted runnable is
        // skipped.
        if (recoveringFromError)
            return

        // Set before any work, so the failures that recovery's own calls may raise cannot start a
        // nested recovery.
        recoveringFromError = true
        // The scroll to 0 below goes to the layout manager directly, not through this view's
        // scrollToPosition override, and happens only when at least one item exists.
        try {
            // Clear any cached positions that might be invalid
            if (isValidPosition(0)) {
                (layoutManager as StaggeredGridLayoutManager?)?.scrollToPosition(0)
            }

            // Drop the recycled views
            recycledViewPool.clear()

            // Clear any stale view holders that might cause inconsistencies
            try {
                for (i in childCount - 1 downTo 0) {
                    // The index range is fixed when the loop starts, but removeView shrinks the
                    // child list. Walking from the last index down, a removal only shifts children
                    // already checked, so none is skipped.
                    val child = getChildAt(i)
                    if (child != null) {
                        try {
                            // With 5 items, a holder at position 7 or one with no position is
                            // treated as stale and removed.
                            val holder = getChildViewHolder(child)
                            // If the holder is no longer valid, remove it
                            if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION || holder.absoluteAdapterPosition >= (adapter?.itemCount ?: 0)) {
                                removeView(child)
                            }
                        } catch (e: Exception) {
                            // If we can't get the holder, the view is likely stale
                            Log.w("ScalableRecyclerView", "Error checking view holder, removing view", e)
                            removeView(child)
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure here stops the scan of the remaining children, but recovery still goes
                // on to post its follow-up.
                Log.w("ScalableRecyclerView", "Error clearing invalid view holders", e)
            }

            // Finish the recovery on the next message loop pass
            post {
                try {
                    // Invalidate the view and request layout
                    invalidate()
                    requestLayout()
                } catch (e: Exception) {
                    Log.w("ScalableRecyclerView", "Error during layout invalidation", e)
                } finally {
                    // Cleared in finally, so a throwing invalidate or requestLayout cannot leave
                    // recovery permanently disabled.
                    recoveringFromError = false
                }
            }
        } catch (e: Exception) {
            // Reached only if something before post throws. No follow-up is scheduled, so the flag
            // is cleared here.
            Log.e("ScalableRecyclerView", "Error during position recovery", e)
            recoveringFromError = false
        }
    }

    /**
     * Injection must come first because the thumbnail-size lookup below reads settings. In edit
     * mode, columnWidth starts at 0 and falls back to the attribute default.
     */
    init {
        if (!this.isInEditMode) {
            if (!this.injected) {
                this.injected = true
                val appComponent = (generatedComponent() as ComponentEntryPoint as AppScopedComponent).appComponent
                settings = appComponent.settingsProvider.get() as VaultLocation
                lifecycleObserver = appComponent.lifecycleObserverProvider.get() as LifecycleObserver
            }
        }

        layoutMode = LayoutMode.STAGGERED
        val scaleListener = PinchZoomListener(this)
        scaleDetector = ScaleGestureDetector(context, scaleListener)

        // Indexes 0 and 1 below refer to positions in StyleableIds.attributeIds, not to attribute
        // ids.
        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            StyleableIds.attributeIds,
            0,
            0
        )
        layoutPrefsKey = attributes.getString(1)
        // With a prefix of "album", the key would be "albumSTAGGERED".
        val componentUuid = CodeUtils.concatTwo(layoutPrefsKey, layoutMode.name)
        columnWidth = if (isInEditMode) 0 else (settings as AppSettings).getThumbnailSize(componentUuid)
        defaultColumnWidth = attributes.getDimensionPixelSize(0, 64)
        attributes.recycle()
        // A stored size of 0 is treated as unset.
        if (columnWidth == 0) {
            columnWidth = defaultColumnWidth
        }
        // Starts with 3 spans. The first measure replaces this with the width-based count.
        val grid = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        setLayoutManager(grid)
        // Keeps up to 50 off-screen views attached to positions, plus 50 pooled holders of view
        // type 0.
        setItemViewCacheSize(50)
        recycledViewPool.setMaxRecycledViews(DEFAULT_INDEX, 50)
        grid.isItemPrefetchEnabled = false
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // The span count is recomputed only when the width changes, so a new columnWidth alone has
        // no effect until a measure with a different width. For example, a width of 1080 with a
        // column width of 300 gives round(3.6) = 4 spans.
        if (lastMeasuredWidth != measuredWidth) {
            lastMeasuredWidth = measuredWidth
            setNumColumns(Math.round(lastMeasuredWidth.toFloat() / columnWidth.toFloat()))
        }
    }

    /**
     * Every event goes to the scale detector first. Events with more than one pointer are reported
     * as handled without reaching RecyclerView, so a pinch does not also scroll.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(e)
        if (e.pointerCount == 1) {
            return super.onTouchEvent(e)
        } else {
            return true
        }
    }

    /**
     * The column width for the new mode is loaded before the superclass installs the adapter. Any
     * adapter other than a MediaItemAdapter forces GRID, and a later MediaItemAdapter then
     * receives GRID as its view mode.
     */
    override fun setAdapter(adapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>?) {
        if (adapter is MediaItemAdapter) {
            adapter.viewMode = layoutMode
            val key = CodeUtils.concatTwo(layoutPrefsKey, layoutMode.name)
            columnWidth = (settings as AppSettings).getThumbnailSize(key)
            if (columnWidth == 0) {
                columnWidth = defaultColumnWidth
            }
        } else {
            layoutMode = LayoutMode.GRID
            val key = CodeUtils.concatTwo(layoutPrefsKey, layoutMode.name)
            columnWidth = (settings as AppSettings).getThumbnailSize(key)
            if (columnWidth == 0) {
                columnWidth = defaultColumnWidth
            }
        }
        super.setAdapter(adapter)
    }

    /**
     * Ignored when a non-MediaItemAdapter is attached or when the mode is unchanged. With no
     * adapter, the mode and column width still switch.
     */
    fun setLayoutMode(mode: LayoutMode) {
        if (this.adapter != null && !(this.adapter is MediaItemAdapter)) {
            return
        }
        val adapter = this.adapter as MediaItemAdapter?
        if (layoutMode == mode)
            return

        layoutMode = mode

        // Remember the first visible item so it can be restored on the new layout manager
        if (adapter != null) {
            (layoutManager as StaggeredGridLayoutManager?)?.let {
                // Passing null makes the layout manager allocate an array with one entry per span.
                val positions = it.findFirstCompletelyVisibleItemPositions(null)
                // The search starts at the item count, the upper bound used by isValidPosition,
                // and is lowered to the smallest position reported. If nothing is reported, the
                // value stays out of range and no scroll is restored.
                savedFirstPosition = adapter.itemCount
                // With 20 items and spans reporting [6, 4, 5], the result is 4. An empty span
                // reports NO_POSITION (-1), which then becomes the minimum and disables the
                // restore.
                for (position in positions) {
                    if (position < savedFirstPosition)
                        savedFirstPosition = position
                }
            }
        }

        // The adapter learns the new mode before the new layout manager binds any holders.
        adapter?.viewMode = mode

        // Replacing the manager discards its scroll state, which is why the first position was
        // saved above. It restarts at 3 spans until the next measure.
        val grid = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        grid.isItemPrefetchEnabled = false
        setLayoutManager(grid)

        val componentUuid = CodeUtils.concatTwo(layoutPrefsKey, mode.name)
        columnWidth = (settings as AppSettings).getThumbnailSize(componentUuid)
        if (columnWidth == 0) {
            // LIST and TRASH fall back to the shorter window side. On a 1080x2340 portrait window
            // that gives a column width of 1080 and 1 span; at 2340 wide in landscape, round(2.17)
            // gives 2 spans.
            columnWidth = when (mode) {
                LayoutMode.LIST, LayoutMode.TRASH -> {
                    // With no resumed activity, the view's resource display metrics are used.
                    val activity = (lifecycleObserver as CompositeActivityCallbacks).resumedActivity
                    val metrics = if (activity != null) {
                        // From API 30 on, the size comes from the current window bounds; earlier
                        // releases use the deprecated default display metrics.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            val windowMetrics = activity.windowManager.currentWindowMetrics
                            val displayMetrics = DisplayMetrics()
                            displayMetrics.widthPixels = windowMetrics.bounds.width()
                            displayMetrics.heightPixels = windowMetrics.bounds.height()
                            displayMetrics
                        } else {
                            val displayMetrics = DisplayMetrics()
                            @Suppress("DEPRECATION")
                            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
                            displayMetrics
                        }
                    } else {
                        resources.displayMetrics
                    }
                    min(metrics.widthPixels, metrics.heightPixels)
                }
                else -> defaultColumnWidth
            }
        }

        // Reset layout measurement variables for any column count change
        lastMeasuredWidth = -1

        // Restore scroll position with safety checks
        if (savedFirstPosition != RecyclerView.NO_POSITION && !recoveringFromError) {
            // Only scroll if the position is still valid
            if (isValidPosition(savedFirstPosition)) {
                // Only an IndexOutOfBoundsException is caught here; other failures propagate to
                // the caller.
                try {
                    (layoutManager as StaggeredGridLayoutManager?)?.let { layoutManager ->
                        // Resets the pending anchor, sets the scroll position and requests a
                        // layout.
                        layoutManager.scrollToPositionWithOffset(savedFirstPosition, 0)
                    }
                } catch (e: IndexOutOfBoundsException) {
                    Log.w("ScalableRecyclerView", "Caught IndexOutOfBoundsException during scroll, attempting recovery", e)
                    recoverFromInvalidState()
                }
            }
        }
    }

    /**
     * The minimum over the per-span results, so an empty span's NO_POSITION yields -1. For
     * example, [3, 1, 2] gives 1. The result is 0 with no layout manager or zero spans.
     */
    fun getFirstCompletelyVisiblePosition(): Int {
        return (layoutManager as StaggeredGridLayoutManager?)?.let {
            val positions = IntArray(it.spanCount)
            it.findFirstCompletelyVisibleItemPositions(positions)
            positions.minOrNull()
        } ?: 0
    }

    fun getLastCompletelyVisiblePosition(): Int {
        return (layoutManager as StaggeredGridLayoutManager?)?.let {
            val positions = IntArray(it.spanCount)
            // Last completely visible item of each span; the search direction follows the reverse layout flag
            it.findLastCompletelyVisibleItemPositions(positions)
            // A manual maximum scan. [7, 9, 8] gives 9, and an empty array gives null, which falls
            // through to 0.
            val max: Int? = if (positions.size == 0) null else {
                var maxValue = positions[DEFAULT_INDEX]
                val lastIndex = positions.size - 1
                if (1 <= lastIndex) {
                    var idx = DEFAULT_INDEX + 1
                    while (true) {
                        val d = positions[idx]
                        if (maxValue < d) {
                            maxValue = d
                        }
                        if (idx == lastIndex) {
                            break
                        }
                        idx += 1
                    }
                }
                maxValue
            }

            max
        } ?: 0
    }

    /**
     * Created once and reused. The init block calls this during construction to reach the app
     * component.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            componentManager = ViewComponentManager(this, false)
        }
        return componentManager!!.generatedComponent()
    }
}

/**
 * The preference key of a layout mode; a view without the layoutPrefsKey attribute gets "null" as
 * its prefix, as a Kotlin string template would.
 */
private fun CodeUtils.concatTwo(str: String?, str2: String): String = str + str2
