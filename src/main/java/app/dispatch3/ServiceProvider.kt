package app.dispatch3

import app.actioncenter.PageRegistry
import app.media3.r_2
import com.brivinor.lightspeed.App
import dagger.hilt.android.EntryPointAccessors

/**
 * Supplies a value of the application component, selected by [kind], for a lazy property; kind 29
 * is a task that refreshes the action center lists.
 */
class ServiceProvider(private val kind: Int) : () -> Any?, Runnable {

    override fun invoke(): Any? {
        val component = EntryPointAccessors.fromApplication(App.getContext(), r_2::class.java)
        return when (kind) {
            7, 8 -> component.getSettings()
            19 -> component.getStorage()
            29 -> {
                PageRegistry.notifyObservers()
                Unit
            }
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }

    override fun run() {
        invoke()
    }
}
