/*
 * Service connection that lets a thread wait on latch until binding finishes. binder is set on
 * connect and stays null on a null binding.
 */
package app.servicebinding

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.CountDownLatch

class BlockingServiceConnection : ServiceConnection {
    var binder: IBinder? = null
    val latch = CountDownLatch(1)

    override fun onServiceConnected(name: ComponentName, serviceBinder: IBinder) {
        binder = serviceBinder
        latch.countDown()
    }

    override fun onNullBinding(name: ComponentName) {
        latch.countDown()
    }

    override fun onServiceDisconnected(name: ComponentName) { /* ignored */
    }
}
