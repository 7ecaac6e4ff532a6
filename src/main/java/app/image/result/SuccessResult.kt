/*
 * Immutable record of a successful image load: the image, request, data source, nullable cache
 * keys, and sampling and placeholder flags.
 */
package app.image.result

import app.cache.CacheKey
import coil3.Image
import coil3.decode.DataSource

data class SuccessResult(
    val image: Image,
    override val request: ImageRequest,
    val dataSource: DataSource,
    val memoryCacheKey: CacheKey?,
    val diskCacheKey: String?,
    val isSampled: Boolean,
    val isPlaceholderCached: Boolean,
) : ImageResult
