/*
 * Pager for zoomable media pages. It remembers the MediaItem at the current position, so a newly
 * set adapter can jump back to that same item. The data set observer is moved from the old adapter
 * to each new one. Every page change records the adapter's current page in a queue and starts any
 * GIF it shows.
 */
package com.brivinor.zoom

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import collections.BoundedQueue
import media.MediaItem
import pager.ZoomPagerAdapter
import pager.ZoomPagerObserver
import pager.ZoomPageView
import paging.BasePagerAdapter
import pl.droidsonroids.gif.GifDrawable
import widget.BaseViewPager

class ZoomViewPager(context: Context?, attrs: AttributeSet?) : BaseViewPager(context!!, attrs) {
    var shouldHandleTouch = true
    /**
     * Registered on each adapter in setAdapter and unregistered from the previous adapter there.
     */
    val observer: DataSetObserver = ZoomPagerObserver(this)
    var currentMediaItem: MediaItem? = null
        private set
    private var onPageChangeListener: ViewPager.OnPageChangeListener? = null
    val pageTitle: CharSequence?
        get() = adapter!!.getPageTitle(currentItem)
    /**
     * Constructed with capacity 4, and fed by every setCurrentItem call.
     */
    var oldViews = BoundedQueue<ZoomPageView>(4)

    // Paging is only allowed while the current image is not zoomed in.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // This assumes a ZoomPagerAdapter whose current page is non-null, and throws otherwise.
        val zoomPageView = (adapter as ZoomPagerAdapter).currentPage!!
        val imageView = zoomPageView.imageView
        // A missing image view counts as unzoomed. A scale of 2.0 returns false, which leaves the
        // drag to the image for panning.
        return if (imageView == null || imageView.currentScale <= 1.0f) super.onInterceptTouchEvent(ev) else false
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Both widths lose the page margin. For example, w 1080 with a margin of 40 reaches the
        // base class as 1040.
        super.onSizeChanged(w - pageMargin, h, oldw - pageMargin, oldh)
    }

    override fun setAdapter(pagerAdapter: BasePagerAdapter?) {
        (adapter as? BasePagerAdapter)?.observable?.unregisterObserver(observer)
        super.setAdapter(pagerAdapter)
        pagerAdapter!!.observable.registerObserver(observer)
        // This restores the remembered item's position in the new adapter, but only if the adapter
        // has items.
        if (pagerAdapter.getCount() > 0 && currentMediaItem != null) {
            setCurrentItem(pagerAdapter.getItemPosition(currentMediaItem!!), false)
        }
    }

    override fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        super.setOnPageChangeListener(listener)
        onPageChangeListener = listener
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        populatePending = false
        setCurrentItemInternal(item, smoothScroll, false, 0)
        val zoomPagerAdapter = (adapter as ZoomPagerAdapter?)!!
        // The item is taken from the requested position, which keeps it in step for later adapter
        // swaps.
        currentMediaItem = zoomPagerAdapter.getMediaItem(item)
        zoomPagerAdapter.currentPage?.let {
            oldViews.add(it)
            // A page with no image view is skipped. A GIF on the new page starts
            // animating.
            val gifDrawable = (it.imageView as ImageView?)?.drawable
            if (gifDrawable is GifDrawable) {
                gifDrawable.start()
            }
        }
    }

    fun setCurrentMediaItem(mediaItem: MediaItem?, smoothScroll: Boolean) {
        // The item is stored even when there is no adapter yet. A later setAdapter with a
        // non-empty adapter then jumps to its position.
        currentMediaItem = mediaItem
        adapter?.let {
            if (currentMediaItem != null) {
                setCurrentItem(adapter!!.getItemPosition(currentMediaItem!!), smoothScroll)
            }
        }
    }
}
