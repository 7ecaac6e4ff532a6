/*
 * Builds a zoomable image source for a request by running it through the Coil loader's fetcher,
 * then preferring a copy already in the loader's disk cache. a always fetches first, then looks up
 * the request data string under the cache lock and writes a READ journal line on a hit. A hit
 * yields a source that reopens the cached file on each load and closes the fetched stream; a miss
 * buffers the fetched bytes in memory.
 */
package app.image.http

import N4.f_2
import N4.h_2

import app.image.result.CachePolicy
import app.image.result.ImageRequest
import app.image.result.Options

import android.content.Context

import coil3.ImageLoader
import coil3.fetch.Fetcher
import coil3.fetch.SourceFetchResult
import coil3.size.Precision
import coil3.size.Scale
import coil3.size.i_2
import coil3.u_2

import com.github.drarilio.zoomimage.subsampling.ImageSource

import kotlinx.coroutines.launch

import okio.Buffer
import okio.ByteString.Companion.encodeUtf8

class HttpImageSourceFactory(
    val context: Context,
    val imageLoader: ImageLoader,
    val request: ImageRequest
) : ImageSource.Factory {
    /**
     * Both values are the request data as a string; data is also the disk cache lookup key and
     * appears in the fetch error messages.
     */
    val data: String = request.data.toString()
    override val key: String = request.data.toString()

    override suspend fun a(): ImageSource {

        val options = Options(
            context,
            i_2.c,
            Scale.FIT,
            Precision.EXACT,
            null,
            request.fileSystem,
            CachePolicy.ENABLED,
            request.diskCachePolicy,
            request.networkCachePolicy,
            request.extras
        )

        // Requires the loader to be a u_2; any other ImageLoader implementation fails here with
        // ClassCastException.
        val interceptedRequest =
            (imageLoader as u_2).c.a(request.data, options)

        val job =
            (imageLoader as u_2).c.b(interceptedRequest, options, imageLoader, 0)

        // A missing fetcher, a null result or a non-source result each ends the call with
        // IllegalStateException from error.
        val fetcher =
            job?.b as Fetcher?
                ?: error("Fetcher not found. data='$data'")
        val result =
            fetcher.fetch()
                ?: error("FetchResult is null. data='$data'")
        if (result !is SourceFetchResult) {
            error("FetchResult is not SourceFetchResult. data='$data'")
        }

        // With no disk cache configured, the lookup is skipped and the fetched bytes are used.
        val diskCache = (imageLoader as u_2).a.e.value
        var sourceHttp: HttpImageSource? = if (diskCache != null) {
            val cacheKey = data
            val diskLruCache =
                (diskCache as N4.i_2).b
            val key = cacheKey.encodeUtf8().b().d()
            val cached: N4.c_2?
            val lock = diskLruCache.J0
            // The closed check, the lookup, the journal write and the counter update all run
            // together under lock J0; a closed cache or a key outside the regex throws here.
            synchronized(lock) {
                if (diskLruCache.O0) throw IllegalStateException("cache is closed")
                if (!f_2.Q0.c(key)) {
                    throw IllegalArgumentException("keys must match regex [a-z0-9_-]{1,120}: \"$key\"".toString())
                }
                diskLruCache.a()
                val entry = diskLruCache.H0[key]
                val value = entry?.a()
                if (value != null) {
                    cached = value
                    diskLruCache.L0++
                    val journalWriter = diskLruCache.M0!!
                    journalWriter.d("READ")
                    journalWriter.b(32) // ' '
                    journalWriter.d(key)
                    journalWriter.b(10) // '\n'
                    journalWriter.flush()
                    // Once L0 reaches 2000, a job built from N4.e_2 is launched on I0, and launch
                    // returns without waiting for it.
                    if (diskLruCache.L0 >= 2000) {
                        diskLruCache.I0.launch(block = N4.e_2(diskLruCache, null))
                    }
                } else {
                    cached = null
                }
            }
            // use closes the wrapper once the source is built; the lambda captures only the path,
            // so each later load reopens the file.
            cached?.let { h_2(it) }?.use {
                val snapshot = it.b
                if (snapshot.q) throw IllegalStateException("snapshot is closed")
                val path = snapshot.b.c[1]
                HttpImageSource(data) { diskCache.fileSystem.source(path) }
            }
        } else {
            null
        }
        // Close failures other than RuntimeException are swallowed and the cached source is still
        // returned; a RuntimeException propagates.
        if (sourceHttp != null) {
            // The cached copy is used, so the fetched source is no longer needed.
            try {
                result.source.close()
            } catch (e: RuntimeException) {
                throw e
            } catch (_: Exception) {
                return sourceHttp
            }
        } else {
            // Each load wraps the same byte array in a new Buffer, so every read starts from the
            // first byte.
            val bytes = result.source.use { it.c0().u() }
            sourceHttp = HttpImageSource(data) { Buffer().write(bytes) }
        }
        return sourceHttp
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpImageSourceFactory) return false
        // Equality ignores context and key; hashCode combines the same two fields, keeping the two
        // consistent.
        return imageLoader == other.imageLoader && request == other.request
    }

    override fun hashCode(): Int {
        var result = imageLoader.hashCode()
        result = 31 * result + request.hashCode()
        return result
    }

    override fun toString(): String {
        return "CoilHttpImageSource.Factory(${request.data})"
    }
}
