package background

import android.app.Service
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.App
import java.io.File

/**
 * Work of a service on its own thread. Kind 28 is the hide service's cleaner: it removes the copies
 * that sharing left in the vault's ".sdata" folder once they are older than five minutes, then
 * stops the service.
 */
class BackgroundRunnable(private val kind: Int, private val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            28 -> {
                val service = target as Service
                val shareDir = File(AppSettings.getInstance(App.context).getBaseDirectory(), ".sdata")
                val cutoff = System.currentTimeMillis() - 5 * 60 * 1000L
                shareDir.listFiles()?.forEach { file ->
                    if (file.isFile && file.lastModified() < cutoff) {
                        file.delete()
                    }
                }
                service.stopSelf()
            }
            else -> throw IllegalStateException("kind $kind")
        }
    }
}
