/*
 * Draws one album tile. The artwork is center-cropped in a square, and a filled band along the
 * bottom carries a title and item count on one line and a subtitle beneath. A dot is added when
 * the item's counter differs from its version. Assigning item registers the view as an Observer of
 * that StorageVolumeInfo, so each notification triggers a redraw. Text is ellipsized once per
 * width and version and cached in fields that onDraw reads; onDraw calls updateTexts first to keep
 * them current. Artwork is requested on the first draw with a nonzero size, and again from
 * onMeasure when the width changes.
 */
package app.albums.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.media3.ArtworkLoader
import app.media3.VaultMediaItem
import app.storage2.StorageVolumeInfo
import com.brivinor.lightspeed.App
import java.util.Observable
import java.util.Observer

class AlbumItemView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AppCompatImageView(context, attrs, defStyleAttr), Observer {
    /**
     * Paints and metrics shared by every tile, computed once from the application context's
     * display metrics. The title and count use 18 scaled pixels in bold; the subtitle uses 16 in
     * the default face.
     */
    companion object {
        private val titlePaint: TextPaint
        private val subtitlePaint: TextPaint
        private val countPaint: TextPaint
        private val scrimPaint: Paint
        private val badgePaint: Paint
        private val titleLineHeight: Float
        private val subtitleLineHeight: Float
        private val padding: Float
        private val badgeOffset: Float
        private val badgeRadius: Float

        init {
            titlePaint = TextPaint(1)
            subtitlePaint = TextPaint(1)
            countPaint = TextPaint(1)
            scrimPaint = Paint()
            badgePaint = Paint(67)
            scrimPaint.setColor(1426063360)
            countPaint.setColor(-1)
            subtitlePaint.setColor(-1)
            titlePaint.setColor(-1)
            scrimPaint.setStyle(Paint.Style.FILL_AND_STROKE)
            val scaledDensity: Float = App.Companion.getContext().getResources().getDisplayMetrics().scaledDensity
            val density: Float = App.Companion.getContext().getResources().getDisplayMetrics().density
            val secondLineTextSize: Float = 18f * scaledDensity
            countPaint.setTextSize(secondLineTextSize)
            val firstLineTextSize: Float = 16f * scaledDensity
            subtitlePaint.setTextSize(firstLineTextSize)
            titlePaint.setTextSize(secondLineTextSize)
            val bold: Typeface = Typeface.DEFAULT_BOLD
            val defaultTypeface: Typeface = Typeface.DEFAULT
            countPaint.setTypeface(bold)
            titlePaint.setTypeface(bold)
            subtitlePaint.setTypeface(defaultTypeface)
            // Font spacing of the two text lines. Their sum is the height of the bottom band and
            // fixes where each baseline sits.
            titleLineHeight = titlePaint.getFontSpacing()
            subtitleLineHeight = subtitlePaint.getFontSpacing()
            // With density 2 this gives padding 10 px and badgeOffset 4 px; badgeRadius is 4
            // scaled pixels, so 8 px at scaledDensity 2.
            padding = density * 5
            badgeOffset = density * 2
            badgeRadius = 8 * scaledDensity / 2f
            badgePaint.setColor(-65536)
        }
    }

    /**
     * Reused on every draw to receive the canvas clip, so onDraw allocates no Rect.
     */
    private val clipBounds: Rect
    private val textBounds: Rect
    private var titleText: String? = null
    private var subtitleText: String? = null
    private var countText: String? = null
    private var artwork: VaultMediaItem? = null
    /**
     * Acts only when a different instance is assigned, compared by reference. Observation moves
     * from the old item to the new one, and the artwork, request flag and cached width are cleared
     * so the next draw lays out text and requests artwork for the new item.
     */
    var item: StorageVolumeInfo? = null
        set(item) {
            val old: StorageVolumeInfo? = this.item
            if (old !== item) {
                if (old != null) {
                    old.deleteObserver(this)
                }
                if (item != null) {
                    item.addObserver(this)
                }
                artwork = null
                setImageDrawable(null)
                artworkRequested = false
                lastLayoutWidth = 0
                field = item
                invalidate()
            }
        }
    /**
     * Cached width of countText, used both to narrow the title and to right-align the count.
     */
    private var countTextWidth: Float = 0f
    /**
     * Width the cached texts were built for; setting it to 0 forces updateTexts to rebuild them.
     */
    private var lastLayoutWidth: Int = 0
    private var lastMeasuredWidth: Int = 0
    private var artworkRequested: Boolean = false

    init {
        clipBounds = Rect()
        textBounds = Rect()
        setScaleType(ImageView.ScaleType.CENTER_CROP)
    }

    /**
     * Rebuilds title, subtitle and count when the width changed or the version no longer matches
     * countText, and needs a non-null item. Example with padding 10, w 300 and a count measuring
     * 20 px: the title gets 300 - 20 - 30 = 250 px and is cut at the end. With badgeRadius 8 the
     * subtitle gets 300 - 8 - 30 = 262 px and is cut in the middle.
     */
    private fun updateTexts() {
        val w: Int = getWidth()
        if (lastLayoutWidth != w || countText != "" + item!!.version.get()) {
            lastLayoutWidth = w
            val item: StorageVolumeInfo = item!!
            val count: String = "" + item.version.get()
            countText = count
            countTextWidth = countPaint.measureText(count)
            titleText = TextUtils.ellipsize(item.getLabel(), titlePaint, w - countTextWidth - padding * 3, TextUtils.TruncateAt.END).toString()
            subtitleText = TextUtils.ellipsize(item.descriptionLazy.value, subtitlePaint, w - badgeRadius - padding * 3, TextUtils.TruncateAt.MIDDLE).toString()
            textBounds.right = (w - badgeOffset).toInt()
            textBounds.left = (textBounds.right - badgeRadius * 4).toInt()
            textBounds.bottom = textBounds.right
            textBounds.top = textBounds.left
        }
    }

    override fun isOpaque(): Boolean {
        return super.isOpaque()
    }

    /**
     * Draws relative to the canvas clip bounds rather than the view size. It dereferences item and
     * the cached texts, so an item must be set.
     */
    override fun onDraw(canvas: Canvas) {
        updateTexts()
        canvas.getClipBounds(clipBounds)
        val left: Int = clipBounds.left
        val bottom: Int = clipBounds.bottom
        val right: Int = clipBounds.right
        // Needs a nonzero width and height. Once artwork is set to the item's volume this block is
        // skipped until a new item is assigned. When the item has no volume it runs again on each
        // draw, and lastLayoutWidth = 0 makes the next updateTexts rebuild the texts.
        if (artwork == null &&
                width * height > 0 &&
                !artworkRequested) {
            artworkRequested = false
            lastLayoutWidth = 0
            val item: StorageVolumeInfo = item!!
            val volume: VaultMediaItem? = item.volume
            if (volume != null) {
                artwork = volume
                // The volume is kept even without an originalFile, but the loader is called only
                // when one exists.
                if (volume.originalFile != null) {
                    artworkRequested = true
                    ArtworkLoader.load(volume, this, false)
                }
            }
        }
        // Artwork is drawn first so the band, texts and dot paint over it.
        super.onDraw(canvas)
        canvas.drawRect(left.toFloat(), bottom - titleLineHeight - subtitleLineHeight, right.toFloat(), bottom.toFloat(), scrimPaint)
        // The terms reduce to bottom minus subtitleLineHeight minus the title descent, so the
        // title and count share the upper line of the band.
        canvas.drawText(titleText!!, left + padding, bottom - titleLineHeight - subtitleLineHeight + titleLineHeight - titlePaint.descent(), titlePaint)
        canvas.drawText(subtitleText!!, left.toFloat(), bottom - subtitlePaint.descent(), subtitlePaint)
        canvas.drawText(countText!!, right - countTextWidth - padding, bottom - titleLineHeight - subtitleLineHeight + titleLineHeight - titlePaint.descent(), countPaint)
        // The dot appears whenever counter and version hold different values.
        if (item!!.counter.get() != item!!.version.get()) {
            canvas.drawCircle(
                    right - badgeRadius - badgeOffset, bottom - badgeRadius - badgeOffset, badgeRadius, badgePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measured as a square: the width spec is used for both dimensions
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        // Only a change of measured width resets the request flag and rebuilds the texts. It also
        // reloads the thumbnail when artwork exists and its thumbnail is not ready.
        if (lastMeasuredWidth != measuredWidth) {
            lastMeasuredWidth = measuredWidth
            artworkRequested = false
            updateTexts()
            if (artwork != null &&
                    !artwork!!.isThumbnailReady()) {
                ArtworkLoader.load(artwork!!, this, true)
            }
        }
    }

    /**
     * Runs on whichever thread notified the item; postInvalidate, unlike invalidate, may be called
     * off the UI thread.
     */
    override fun update(observable: Observable?, data: Any?) {
        postInvalidate()
    }
}
