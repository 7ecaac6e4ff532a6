package com.brivinor.lightspeed

import android.app.ActivityManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Handler
import androidx.camera.camera2.internal.t0_2
import com.google.android.gms.internal.play_billing.n0_2
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.storage.StorageProvider
import crashreport.ErrorReporter
import imagerequest.RequestDefaults
import imagerequest.RequestOptions
import keying.VaultKeyIdMapper
import logging.AppLogger
import media.BitmapCache
import app.album.ui.DependencyProvider
import app.tasks2.SdkBackgroundTask
import app.vault.coil.VaultedFetcherFactory
import app.vault.coil.VaultyLoadData
import javax.inject.Inject

/**
 * Application that also builds the app-wide image loader through the one-argument method a below.
 */
class App : VaultApplication(), coil3.v_2 {

    @Inject
    lateinit var settings: AppSettings

    @Inject
    lateinit var storage: StorageProvider

    override fun a(context: Context): coil3.u_2 {
        AppLogger.v("Initializing Coil in Application")
        val contentResolver = context.contentResolver
        val builder = t0_2(context)

        val decodeOption = coil3.decode.o_2.a
        val extras = builder.I0 as coil3.h_2
        val decodeKey = coil3.o_2.b
        // A null option removes the key instead of storing null, so the extras map never holds a
        // null value for it.
        if (decodeOption != null) {
            extras.a[decodeKey] = decodeOption
        } else {
            extras.a.remove(decodeKey)
        }
        // Forced to false for every request built from this loader, unless a request sets it
        // again.
        extras.a[RequestOptions.booleanOptionKey] = false

        val interceptors = ArrayList<Any>()
        val mappers = ArrayList<Any>()
        val keyers = ArrayList<Any>()
        val fetcherFactories = ArrayList<Any>()
        val decoderFactories = ArrayList<Any>()

        // Only VaultyLoadData gets a custom fetcher and keyer; the interceptor, mapper and decoder
        // lists stay empty.
        val fetcherFactory = VaultedFetcherFactory(contentResolver)
        val dataType = VaultyLoadData::class
        fetcherFactories.add({ listOf(Pair(fetcherFactory, dataType)) })
        keyers.add(Pair(VaultKeyIdMapper(3), VaultyLoadData::class))

        AppLogger.v("VaultedImageFetcher.Factory<VaultyLoadData> ADDED to components.")

        // The lists must be filled before this point; the fetcher and keyer added above are the
        // only entries.
        builder.H0 = coil3.d_2(
            n0_2.E(interceptors),
            n0_2.E(mappers),
            n0_2.E(keyers),
            n0_2.E(fetcherFactories),
            n0_2.E(decoderFactories)
        )

        val transitionFactory = coil3.transition.f_2.a
        if (transitionFactory != null) {
            extras.a[RequestOptions.transitionFactoryKey] = transitionFactory
        } else {
            extras.a.remove(RequestOptions.transitionFactoryKey)
        }

        // Two default-request copies, each overriding a single cache policy
        val defaults = RequestDefaults.copy(builder.X as RequestDefaults, null, 16367)
        builder.X = defaults
        // Copies from defaults, not from the original builder.X, so the first override is kept and
        // both policies apply.
        builder.X = RequestDefaults.copy(defaults, null, 16351)

        // Both dependencies are lazy, so DependencyProvider runs on first use rather than while
        // the loader is built.
        builder.Y = lazy(DependencyProvider(context, 4))
        builder.Z = lazy(DependencyProvider(context, 5))

        // Every builder setting has to be applied above this call.
        val imageLoader = builder.o()
        AppLogger.v("Built ImageLoader Components: ${imageLoader.c}")
        return imageLoader
    }

    override fun onCreate() {
        // Set before super.onCreate so that anything reached from it, such as injection, can
        // already call getContext().
        appContext = applicationContext
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here.
        uiHandler = Handler()
        Thread(SdkBackgroundTask(5), "initRemoteConfig").start()
        super.onCreate()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // MODERATE and above empty the cache. BACKGROUND up to MODERATE halves it, e.g. a size of
        // 40 is trimmed to 20. Lower levels leave it alone.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            BitmapCache.memoryCache.evictAll()
            return
        }
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            val cache = BitmapCache.memoryCache
            cache.trimToSize(cache.size() shr 1)
        }
    }

    companion object {

        /**
         * Null until onCreate. Off the main thread, runOnUIThread silently drops the runnable
         * while this is null.
         */
        var uiHandler: Handler? = null

        @JvmField
        var appContext: Context? = null

        /**
         * The lazy values are read once and then kept. Reading one before onCreate throws through
         * getContext().
         */
        val memoryClass: Int by lazy {
            (getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).memoryClass
        }

        val debuggable: Boolean by lazy {
            (getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }

        val targetSdkVersion: Int by lazy {
            getContext().applicationInfo.targetSdkVersion
        }

        val versionName: String by lazy {
            // PackageInfo.versionName can be null; an empty string is returned instead.
            getContext().packageManager.getPackageInfo(getContext().packageName, 0).versionName ?: ""
        }

        /**
         * Computed again on every read, not cached.
         */
        val numCores: Int get() = Runtime.getRuntime().availableProcessors()

        // Available memory in megabytes
        val memoryAvailableForNDK: Int
            get() {
                val info = ActivityManager.MemoryInfo()
                (getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
                // Integer division truncates, e.g. 3221225472 bytes / 1048576 = 3072 MB.
                return (info.availMem / 1048576L).toInt()
            }

        fun getString(resourceId: Int): String {
            return getContext().getString(resourceId)
        }

        fun recordException(exception: Throwable) {
            ErrorReporter.getInstance().recordException(exception)
        }

        /**
         * On the main thread the runnable runs before this returns. From any other thread it is
         * posted and runs later.
         */
        fun runOnUIThread(runnable: Runnable) {
            if (isMainThread) {
                runnable.run()
            } else {
                uiHandler?.post(runnable)
            }
        }

        fun runOnUiThread(function: () -> Unit) = runOnUIThread(Runnable { function() })

        fun runOnUIThread(runnable: () -> Unit) {
            if (isMainThread) {
                runnable()
            } else {
                uiHandler?.post { runnable() }
            }
        }

        /**
         * Decided by the current thread's name, not by its Looper.
         */
        val isMainThread: Boolean
            get() = Thread.currentThread().name == "main"

        /**
         * Throws NullPointerException if called before onCreate sets appContext.
         */
        fun getContext(): Context {
            return appContext!!
        }

    }
}
