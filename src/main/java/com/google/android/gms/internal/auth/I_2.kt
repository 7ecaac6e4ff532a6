package com.google.android.gms.internal.auth

import android.database.ContentObserver
import android.os.Handler
import app.media3.LoaderFactory
import com.brivinor.lightspeed.App

/**
 * The gallery file observer that MediaManager registers on the MediaStore files table (kind 3):
 * any change reloads the image and video loaders. forceLoad must run on the main thread, while
 * onChange arrives on a binder thread when no handler is given, so the reload is posted there.
 */
class I_2(handler: Handler?, @JvmField val kind: Int) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        App.runOnUIThread(Runnable { LoaderFactory(7).invoke() })
    }
}
