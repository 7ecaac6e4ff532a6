package ui

import android.content.Context
import com.brivinor.lightspeed.VaultImporter

/**
 * Work that runs on the UI thread. Kind 6 follows the recovery of leftover vault files: it starts
 * the import that gives the recovered files their rows.
 */
class UiTask(private val target: Any?, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            6 -> VaultImporter.startBackground(target as Context)
            else -> throw IllegalStateException("kind $kind")
        }
    }
}
