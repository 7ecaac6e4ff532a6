/*
 * One fetch result: the image, whether it was sampled, its data source and an optional disk cache
 * key.
 */
package app.image.fetch

data class ExecuteResult(
    val image: coil3.k_2,
    val isSampled: Boolean,
    val dataSource: coil3.decode.h_2,
    val diskCacheKey: String?,
)
