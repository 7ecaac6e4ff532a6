/*
 * Pairs a URL with a deferred okio source loader as a zoomable image source. Key, equality and
 * hash depend only on the URL, so two instances with different loaders compare equal.
 */
package app.image.http

import com.github.drarilio.zoomimage.subsampling.ImageSource

import okio.Source

class HttpImageSource(val url: String, val sourceLoader: () -> Source) : ImageSource {

    override val key: String
        get() = url

    /**
     * Calls the loader on every request; no source is cached here.
     */
    override fun a(): Source = sourceLoader()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpImageSource) return false
        return url == other.url
    }

    override fun hashCode(): Int {
        return url.hashCode()
    }

    override fun toString(): String {
        return "CoilHttpImageSource('$url')"
    }
}
