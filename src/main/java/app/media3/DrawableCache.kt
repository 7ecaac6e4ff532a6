package app.media3

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import pl.droidsonroids.gif.GifDrawable

/**
 * LRU cache of drawables keyed by string.
 *
 * **Size accounting**:
 * - [sizeOf] returns allocation byte count for BitmapDrawable
 */
class DrawableCache(maxSize: Int) : LruCache<String, Drawable>(maxSize) {
    /**
     * Bitmaps count their allocation bytes and GIFs count a() as an Int. Any other drawable counts
     * 1, so maxSize is a byte budget only for those two kinds.
     */
    public override fun sizeOf(key: String, value: Drawable): Int {
        if (value is BitmapDrawable) {
            return value.getBitmap().getAllocationByteCount()
        }
        if (value is GifDrawable) {
            return value.allocationByteCount.toInt()
        }
        return 1
    }
}
