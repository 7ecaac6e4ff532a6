package app.di

import brarara.BraraRaEntryPoint
import com.brivinor.lightspeed.App
import dagger.hilt.android.EntryPointAccessors

/**
 * Reaches the application component from a class that Hilt does not inject; kind 17 gives the
 * app's settings.
 */
class Injector(private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        17 -> EntryPointAccessors.fromApplication(App.context, BraraRaEntryPoint::class.java).getSettings()
        else -> throw IllegalArgumentException("kind $kind")
    }
}
