package androidx.compose.runtime

import app.media3.r_2
import com.brivinor.lightspeed.App
import dagger.hilt.android.EntryPointAccessors

/**
 * Reads a binding of the application component: kind 12 the settings, kind 17 the storage.
 */
class D_2(private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        val component = EntryPointAccessors.fromApplication(App.context, r_2::class.java)
        return when (kind) {
            12 -> component.getSettings()
            17 -> component.getStorage()
            else -> throw IllegalStateException("kind $kind")
        }
    }
}
