/*
 * Sets up process-wide state for the app: onCreate stores the application context and a
 * main-thread Handler in the companion before the superclass runs, and starts a background thread.
 * Coil's singleton factory calls newImageLoader to build one ImageLoader with vault components,
 * memory and disk caches, and no transitions. onTrimMemory shrinks or empties the artwork memory
 * cache as memory pressure rises. The companion exposes the stored context plus lazily computed
 * device and package facts, and routes work to the main thread through the stored Handler, so its
 * context readers throw until onCreate has run.
 */
package com.brivinor.lightspeed

import android.app.ActivityManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Handler
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.storage.StorageProvider
import crashreport.ErrorReporter
import keying.VaultKeyIdMapper
import logging.AppLogger
import app.media3.ArtworkLoader
import app.album.ui.DependencyProvider
import app.tasks2.SdkBackgroundTask
import app.vault.coil.VaultedFetcherFactory
import app.vault.coil.VaultyLoadData
import imageloading.PreviewImage
import imageloading.PreviewImageDecoder
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.bitmapFactoryExifOrientationStrategy
import coil3.decode.ExifOrientationStrategy
import coil3.disk.DiskCache
import coil3.imageDecoderEnabled
import coil3.memory.MemoryCache
import coil3.request.CachePolicy
import coil3.request.transitionFactory
import coil3.transition.Transition
import com.android.easytracker.AnalyticsApplication
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import javax.inject.Inject

/**
 * Application that also builds the app-wide image loader through newImageLoader below.
 */
open class App : VaultApplication(), SingletonImageLoader.Factory, AnalyticsApplication {

    /**
     * Injected lateinit field; reading it before injection has happened throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var settings: AppSettings

    /**
     * Same rule as settings: any read before injection throws.
     */
    @Inject
    lateinit var storage: StorageProvider

    /**
     * Built on the first getTracker call, because lazy defers the GoogleAnalytics lookup until
     * then.
     */
    private val analyticsTracker: Tracker by lazy { GoogleAnalytics.getInstance(this).newTracker("UA-vaulty") }

    override fun getTracker(): Tracker = analyticsTracker

    /**
     * Coil calls this through SingletonImageLoader.Factory when the singleton loader is first
     * needed, and the result serves the whole process; options, components and caches must all be
     * set before build, after which the loader is fixed.
     */
    override fun newImageLoader(context: Context): ImageLoader {
        AppLogger.v("Initializing Coil in Application")
        val contentResolver = context.contentResolver
        val builder = ImageLoader.Builder(context)

        builder.bitmapFactoryExifOrientationStrategy(ExifOrientationStrategy.RESPECT_ALL)
        // With ImageDecoder off, decoding goes through BitmapFactory, which is the path the EXIF
        // strategy set above applies to.
        builder.imageDecoderEnabled(false)

        // VaultyLoadData gets a custom fetcher and keyer, a video's PreviewImage a fetcher of its
        // still; the interceptor, mapper and decoder
        // lists stay empty.
        val fetcherFactory = VaultedFetcherFactory(contentResolver)
        val dataType = VaultyLoadData::class
        // Each add pairs a component with the data class it handles, so routing is decided by the
        // request data's type.
        builder.components {
            add(fetcherFactory, dataType)
            add(VaultKeyIdMapper(3), VaultyLoadData::class)
            add(PreviewImageDecoder(), PreviewImage::class)
        }

        AppLogger.v("VaultedImageFetcher.Factory<VaultyLoadData> ADDED to components.")

        // Images appear without a crossfade or other animation by default.
        builder.transitionFactory(Transition.Factory.NONE)

        // Two default-request settings, each overriding a single cache policy
        builder.memoryCachePolicy(CachePolicy.ENABLED)
        // With the disk policy disabled, default requests neither read nor write the disk cache
        // configured below; a request must opt back in to use it.
        builder.diskCachePolicy(CachePolicy.DISABLED)

        // Coil runs these factories lazily on first use; each cast throws ClassCastException if
        // the provider returns another type.
        builder.memoryCache { DependencyProvider(context, 4).invoke() as MemoryCache }
        builder.diskCache { DependencyProvider(context, 5).invoke() as DiskCache }

        val imageLoader = builder.build()
        AppLogger.v("Built ImageLoader Components: ${imageLoader.components}")
        return imageLoader
    }

    /**
     * The context and Handler are stored before super.onCreate so code run from the superclass can
     * already read App.context; Handler() with no arguments binds to the calling thread's looper,
     * the main one here.
     */
    override fun onCreate() {
        appContext = applicationContext
        uiHandler = Handler()
        Thread(SdkBackgroundTask(5), "initRemoteConfig").start()
        super.onCreate()
    }

    /**
     * Thresholds follow ComponentCallbacks2: MODERATE (60) and above, including COMPLETE (80),
     * clears the artwork cache; BACKGROUND (40) up to below 60 halves it; lower levels such as
     * UI_HIDDEN (20) leave it untouched.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            ArtworkLoader.memoryCache.evictAll()
            return
        }
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            val cache = ArtworkLoader.memoryCache
            // shr 1 halves the current size, e.g. 900 becomes 450.
            cache.trimToSize(cache.size() shr 1)
        }
    }

    companion object {

        /**
         * Null until onCreate, and while null, off-main posts are silently dropped.
         */
        var uiHandler: Handler? = null

        @JvmField
        var appContext: Context? = null

        /**
         * The companion itself, for callers that write App.INSTANCE.context.
         */
        val INSTANCE: Companion
            get() = this

        /**
         * The application context; reading it before onCreate throws.
         */
        @get:JvmName("context")
        val context: Context
            get() = getContext()

        /**
         * The installed version code, read once.
         */
        val version: Int by lazy {
            // Computed on first read and cached; if that read comes before onCreate the block
            // throws and is retried on the next read.
            @Suppress("DEPRECATION")
            getContext().packageManager.getPackageInfo(getContext().packageName, 0).versionCode
        }

        /**
         * Per-app heap limit in megabytes as reported by ActivityManager, read once.
         */
        val memoryClass: Int by lazy {
            (getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).memoryClass
        }

        /**
         * FLAG_DEBUGGABLE is one bit of flags; the masked value is nonzero only when the app is
         * marked debuggable.
         */
        val debuggable: Boolean by lazy {
            (getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }

        val targetSdkVersion: Int by lazy {
            getContext().applicationInfo.targetSdkVersion
        }

        /**
         * A missing versionName becomes an empty string so the property stays non-null.
         */
        val versionName: String by lazy {
            getContext().packageManager.getPackageInfo(getContext().packageName, 0).versionName ?: ""
        }

        /**
         * Not cached: each read asks the runtime again.
         */
        val numCores: Int get() = Runtime.getRuntime().availableProcessors()

        // Available memory in megabytes
        val memoryAvailableForNDK: Int
            get() {
                // Queried on every read; integer division by 1048576 (1024 × 1024) turns bytes
                // into whole megabytes, e.g. 3,221,225,472 bytes gives 3072.
                val info = ActivityManager.MemoryInfo()
                (getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
                return (info.availMem / 1048576L).toInt()
            }

        fun getString(resourceId: Int): String {
            return getContext().getString(resourceId)
        }

        @JvmStatic
        fun recordException(exception: Throwable) {
            // Forwards the throwable to the crash reporter's shared instance.
            ErrorReporter.getInstance().recordException(exception)
        }

        @JvmStatic
        fun runOnUIThread(runnable: Runnable) {
            // On the main thread the runnable runs synchronously before this returns; otherwise it
            // is queued on uiHandler, and dropped without error if onCreate has not set the
            // handler yet.
            if (isMainThread) {
                runnable.run()
            } else {
                uiHandler?.post(runnable)
            }
        }

        /**
         * Wraps the lambda in a Runnable and delegates to the Runnable overload, so the same rules
         * apply.
         */
        fun runOnUiThread(function: () -> Unit) = runOnUIThread(Runnable { function() })

        @JvmStatic
        fun runOnUIThread(runnable: () -> Unit) {
            if (isMainThread) {
                runnable()
            } else {
                uiHandler?.post { runnable() }
            }
        }

        /**
         * Decided by the current thread's name, not its looper, so any thread named "main" counts.
         */
        @JvmStatic
        val isMainThread: Boolean
            get() = Thread.currentThread().name == "main"

        @JvmStatic
        fun getContext(): Context {
            // The !! throws NullPointerException while appContext is still null, that is, before
            // onCreate.
            return appContext!!
        }

    }
}
