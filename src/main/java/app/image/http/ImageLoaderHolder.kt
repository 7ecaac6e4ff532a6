/*
 * Holds one ImageLoader instance as an immutable property, adding no behavior.
 */
package app.image.http

import coil3.ImageLoader

class ImageLoaderHolder(val imageLoader: ImageLoader)
