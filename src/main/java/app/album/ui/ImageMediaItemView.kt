/*
 * Grid cell whose height follows the aspect ratio of the loaded image, falling back first to the
 * item's stored dimensions and then to a square cell.
 */
package app.album.ui

import android.content.Context
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import android.view.LayoutInflater
import pl.droidsonroids.gif.GifDrawable

class ImageMediaItemView(context: Context, inflater: LayoutInflater) :
    MediaItemView(context, inflater) {
  /**
   * The checks run in order: GIF, animated image (API 28 and up), the second layer of a
   * transition, a bitmap wider than 1px, then item metadata. For example, width 1080 with a
   * 400x300 GIF gives 300 * 1080 / 400 = 810.
   */
  override fun measureHeight(measureSpec: Int): Int {
    val width = MeasureSpec.getSize(measureSpec)
    var height = MeasureSpec.getSize(measureSpec)
    val image = imageView.drawable

    if (image is GifDrawable) {
      height = image.intrinsicHeight * width / image.intrinsicWidth
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && image is AnimatedImageDrawable) {
      height = image.intrinsicHeight * width / image.intrinsicWidth
    } else if (image is TransitionDrawable) {
      val drawable = image.getDrawable(1) as BitmapDrawable
      height = drawable.bitmap?.let { it.height * width / it.width } ?: height
    } else if (image is BitmapDrawable && image.bitmap.width > 1) {
      height = image.bitmap?.let { it.height * width / it.width } ?: height
    } else if (item!!.rotatedWidth > 0) {
      // For orientation 90 or 270 the stored width becomes the displayed height. A 4000x3000 item
      // at 90 with rotatedWidth 3000 and width 1080 gives 4000 * 1080 / 3000 = 1440.
      var effectiveHeight = if (item!!.orientation % 180 == 0) item!!.height else item!!.width
      effectiveHeight *= width
      height = effectiveHeight / item!!.rotatedWidth
    }
    return MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
  }
}
