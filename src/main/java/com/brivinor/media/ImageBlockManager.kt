/*
 * Loads square tiles of a large image for a zoom view at a given sample size. Cached tiles are
 * handed over at once, and missing ones are decoded with BitmapRegionDecoder on background tasks.
 * Missing tiles go into one queue shared by all calls. A task then reads the whole file into
 * memory and starts one worker per core, and each worker builds its own region decoder and polls
 * the queue until it is empty. Each decoded tile is stored in ImageManager.cache under a key built
 * from path, tile coordinates and sample size, then posted to the view's thread.
 */
package com.brivinor.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.helpers.BufferManager
import com.brivinor.lightspeed.App
import com.brivinor.storage.FileHelper
import com.brivinor.zoom.ImageZoomView
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue

object ImageBlockManager {
    /**
     * Shared by all callers and drained concurrently by the decode workers. It holds tile
     * coordinates and sizes but no file.
     */
    private val blocksToLoad: ConcurrentLinkedQueue<BlockDetails> =
        ConcurrentLinkedQueue<BlockDetails>()

    /**
     * The correct coordinates are tile indices, and the range they give is inclusive. The block
     * size is in output pixels, and the full width and height are in source pixels.
     */
    @JvmStatic
    fun getImageBlock(
        mMediaItem: MediaItem,
        imageZoomView: ImageZoomView,
        correctX: Int,
        correctY: Int,
        correctX2: Int,
        correctY2: Int,
        mBlockSize: Int,
        sampleSize: Int,
        fullWidth: Int,
        fullHeight: Int
    ) {
        val filePath = mMediaItem.file!!.absolutePath

        // The range grows by one tile to the left and top only, clamped at 0, and ends at the
        // second coordinate inclusive. For example, correctX 3 and correctX2 5 visit x 2 through
        // 5, while correctX 0 starts at 0.
        val startOffsetX = 0.coerceAtLeast(correctX - 1)
        val endX = correctX2 + 1
        val startOffsetY = 0.coerceAtLeast(correctY - 1)
        val endY = correctY2 + 1

        for (y in startOffsetY until endY) {
            for (x in startOffsetX until endX) {
                // A cache hit is posted straight to the view, and a miss is queued for decoding.
                val crop = getCachedBitmap(sampleSize, filePath, x, y)
                if (crop == null) {
                    blocksToLoad.add(BlockDetails(x, y, mBlockSize, sampleSize))
                } else {
                    imageZoomView.post(
                        Runnable {
                            imageZoomView.setImageBlock(
                                crop,
                                x,
                                y,
                                sampleSize
                            )
                        })
                }
            }
        }

        // The queue may still hold entries from earlier calls, so this check can start decoding
        // even when every tile in this call was cached.
        if (!blocksToLoad.isEmpty()) {
            BackgroundTasks.addHighPriorityTask(
                mMediaItem.file!!.path
            ) {
                // Reads the whole file into a buffer sized by its length. The byte count actually
                // read is passed to the decoder so only read bytes are used.
                val image = ByteArray(mMediaItem.file!!.length().toInt())

                val length: Int = FileHelper.InputStreamHolder.getInputStreamHolder(mMediaItem.file)
                    .use({ inputStreamHolder ->
                        inputStreamHolder.read(
                            image
                        )
                    })

                val cores: Int = App.numCores
                // Starts one task per core, each under the file path plus its index. All of them
                // decode from the same byte array.
                for (i in 0 until cores) {
                    BackgroundTasks.addHighPriorityTask(
                        mMediaItem.file!!.path + i.toString()
                    ) {
                        // Workers that start after the queue is already empty skip creating a
                        // decoder.
                        if (!blocksToLoad.isEmpty()) {
                            try {
                                val bis = BitmapRegionDecoder.newInstance(
                                    image, 0, length, true
                                )

                                val options = BitmapFactory.Options()

                                // Each worker has its own Options, so setting inSampleSize per
                                // tile does not affect other workers. The temp buffer is returned
                                // to BufferManager after the loop.
                                options.inTempStorage = BufferManager.getBuffer()

                                // poll can return null when another worker takes the last entry
                                // between the isEmpty check and the poll, so null is skipped.
                                while (!blocksToLoad.isEmpty()) {
                                    val details = blocksToLoad.poll()
                                    if (details != null) {
                                        val blockX = details.x
                                        val blockY = details.y
                                        options.inSampleSize = details.sampleSize

                                        // Checks the cache again because the same tile can be
                                        // queued more than once, or decoded by another worker
                                        // after it was queued.
                                        if (getCachedBitmap(
                                                details.sampleSize,
                                                filePath,
                                                blockX,
                                                blockY
                                            ) == null
                                        ) {
                                            // Converts the tile size to source pixels. For
                                            // example, 512-pixel tiles at sample size 2 cover 1024
                                            // source pixels and decode to about 512 pixels.
                                            val blockSize: Int = details.blockSize * details.sampleSize

                                            // right and bottom edges, clamped to the image bounds
                                            val blockWidth: Int = multiplyWithLimit(
                                                blockX + 1, blockSize,
                                                fullWidth
                                            )
                                            val blockHeight: Int = multiplyWithLimit(
                                                blockY + 1,
                                                blockSize, fullHeight
                                            )


                                            // Rect takes left, top, right, bottom. Example: tile
                                            // (2,1) with 1024-pixel tiles on a 3000x2000 image
                                            // gives 2048, 1024, 3000, 2000.
                                            val rect = Rect(
                                                blockX * blockSize,
                                                blockY * blockSize,
                                                blockWidth,
                                                blockHeight
                                            )
                                            // decodeRegion throws IllegalArgumentException for a
                                            // region outside the image, such as a tile past the
                                            // right or bottom edge. Such tiles are skipped without
                                            // logging.
                                            try {
                                                val crop =
                                                    bis.decodeRegion(rect, options)
                                                if (crop != null) {
                                                    // Caching before posting means a later request for
                                                    // the same tile is served from the cache instead of
                                                    // being queued.
                                                    ImageManager.cache
                                                        .put(
                                                            getCacheName(
                                                                filePath,
                                                                blockX,
                                                                blockY,
                                                                details.sampleSize
                                                            ),
                                                            BitmapDrawable(
                                                                App.context
                                                                    .resources,
                                                                crop
                                                            )
                                                        )
                                                    imageZoomView.post(
                                                        Runnable {
                                                            imageZoomView.setImageBlock(
                                                                crop,
                                                                blockX,
                                                                blockY,
                                                                details.sampleSize
                                                            )
                                                        })
                                                } else {
                                                    Log.d(
                                                        "zoomDecode",
                                                        "unable to load image block"
                                                    )
                                                }
                                            } catch (ignored: IllegalArgumentException) {
                                            }
                                        }
                                    }
                                }

                                // Runs only after the queue is empty. It releases the decoder and
                                // returns the temp buffer.
                                bis.recycle()

                                BufferManager.recycleBuffer(options.inTempStorage)
                            } catch (e: IOException) {
                                Log.w("zoomDecode", "unable to create region decoder", e)
                                // Clearing the queue also ends the loops of the other workers for
                                // this file.
                                blocksToLoad.clear()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Assumes every entry stored under a tile key is a BitmapDrawable, and returns its bitmap.
     */
    private fun getCachedBitmap(sampleSize: Int, filePath: String, x: Int, y: Int): Bitmap? {
        val bitmap = ImageManager.cache.get(getCacheName(filePath, x, y, sampleSize))
        if (bitmap != null) {
            return (bitmap as BitmapDrawable).bitmap
        }
        return null
    }

    /**
     * For example, "/a/b.jpg", tile (3,4) at sample size 2 gives "/a/b.jpg:3-4@2". Sample size is
     * part of the key, so each zoom level is cached separately.
     */
    private fun getCacheName(path: String, x: Int, y: Int, sampleSize: Int): String {
        return path + ":" + x + "-" + y + "@" + sampleSize
    }

    /**
     * Holds the tile indices, the tile size in output pixels, and the sample size to decode at.
     */
    class BlockDetails(
        val x: Int,
        val y: Int,
        val blockSize: Int,
        val sampleSize: Int
    )

    /**
     * Returns the product capped at the limit. For example, (3, 1024, 3000) gives 3000 rather than
     * 3072.
     */
    private fun multiplyWithLimit(position: Int, multiplier: Int, limit: Int): Int {
        return Math.min(position * multiplier, limit)
    }
}
