/*
 * Function object whose kind selects one thumbnail step for a ThumbnailLoader. Kind 0 builds the
 * cache path string, kind 1 wraps the cache key in a File, and kind 2 records missing image
 * dimensions and loads a drawable for a view that is still bound. Kind 3 fills the shared drawable
 * cache without a view, and any other kind asks the view's grandparent to lay out again. Kinds 2
 * and 3 check drawableCache first and call notifyCallback afterwards.
 */
package app.media3

import app.text.Base36
import com.brivinor.data.MediaQueries
import java.io.File

class ThumbnailTask(val holder: ThumbnailLoader, val kind: Int) : () -> Any? {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val request = holder.request

                val builder = StringBuilder(32)
                builder.append(ThumbnailLoader.appContext.cacheDir.path).append(File.separatorChar)

                val dateModified = request.getDateModified()
                val dateModifiedAsInt = dateModified.toInt()
                val dmFragment: CharArray
                // This branch runs only when dateModified does not fit an Int. Digits are produced
                // from the negated value because Long.MIN_VALUE has no positive counterpart;
                // division truncates toward zero, so 36 * quotient - remaining is the digit.
                // Example: remaining -75 gives quotient -2 and digit 3, then quotient 0 and digit
                // 2, so the fragment is "23". The 23-char buffer holds a 13-digit Long plus its
                // sign.
                if (dateModifiedAsInt.toLong() != dateModified) {
                    // Base-36 digits of a value outside the Int range, built on the negative value
                    var negative = false
                    var remaining = dateModified
                    if (remaining < 0L) {
                        negative = true
                    } else {
                        remaining = -remaining
                    }
                    val buffer = CharArray(23)
                    var position = 23
                    while (true) {
                        val quotient = remaining / 36
                        position--
                        buffer[position] = Base36.DIGITS[(36 * quotient - remaining).toInt()]
                        if (quotient == 0L) {
                            if (negative) {
                                position--
                                buffer[position] = '-'
                            }
                            break
                        }
                        remaining = quotient
                    }
                    dmFragment = buffer.copyOfRange(position, 23)
                } else {
                    dmFragment = Base36.toChars(dateModifiedAsInt)
                }
                // The subdirectory is the fragment's last two characters, so "1a2b" gives "2b",
                // while a one-character fragment "7" becomes "07".
                if (dmFragment.size >= 2) {
                    builder.append(dmFragment, dmFragment.size - 2, 2)
                } else {
                    builder.append("0").append(dmFragment)
                }
                builder.append(File.separatorChar)

                // The file name joins the request hash, a "0" for dates below 10, the full date
                // fragment, the target height and width, the scaling code and any non-zero
                // orientation.
                builder.append(Base36.toChars(request.hashCode()))
                    .append(if (request.getDateModified() < 10) "0" else "")
                    .append(dmFragment)
                    .append(Base36.toChars(holder.targetHeight))
                    .append(Base36.toChars(holder.targetWidth))
                    .append(holder.scalingStyle.code)

                val orientation = request.orientation
                if (orientation != 0) builder.append(orientation)
                return builder.toString()
            }
            1 -> return File(holder.getCacheKey())
            2 -> {
                val request = holder.request
                // Dimensions are decoded and saved only for vault images that have a MediaStore id
                // and no positive rotatedWidth, and only when decoding yields a positive width.
                if (request.mediaStoreId != -1 && request.isInVault && request.rotatedWidth <= 0 && request.isImage) {
                    val dimensions = holder.decodeBoundsSafely()
                    if (dimensions != null && dimensions.outWidth > 0) {
                        MediaQueries.updateDimensions(request, dimensions.outWidth, dimensions.outHeight)
                    }
                }

                if (holder.getTargetView() != null) {
                    var drawable = ArtworkLoader.drawableCache.get(holder.getCacheKey())
                    if (drawable == null) {
                        drawable = holder.loadDrawable()
                    }
                    val targetView = holder.getTargetView()
                    // The drawable is cached and the placeholder hidden when the view is still
                    // bound; it is also cached when the view is gone or has no handler.
                    // notifyCallback runs in either case.
                    if (drawable != null && targetView != null) {
                        ArtworkLoader.drawableCache.put(holder.getCacheKey(), drawable)
                        holder.showPlaceholder(false)
                    } else if ((targetView == null || targetView.getHandler() == null) && drawable != null) {
                        ArtworkLoader.drawableCache.put(holder.getCacheKey(), drawable)
                    }
                    holder.notifyCallback()
                }
            }
            3 -> {
                if (ArtworkLoader.drawableCache.get(holder.getCacheKey()) == null) {
                    val drawable = holder.loadDrawable()
                    if (drawable != null) {
                        ArtworkLoader.drawableCache.put(holder.getCacheKey(), drawable)
                    }
                }
                holder.notifyCallback()
            }
            else -> {
                // The null-safe chain does nothing if the view or either parent is missing.
                val targetView = holder.getTargetView()
                targetView?.getParent()?.getParent()?.requestLayout()
            }
        }
        return Unit
    }
}
