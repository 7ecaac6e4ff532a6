/*
 * Serves several unrelated targets with one network callback class, where kind picks the behavior
 * of each callback. Kind 0 turns changes into a NetworkState for a NetworkStateTracker. Kinds 1
 * and 5 store the latest capabilities under a lock and clear them on loss. Kinds 2 to 4 pass true
 * on availability and false on loss to their target.
 */
package constraints.tracker

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import constraints.NetworkState
import dispatch.Logger
import com.google.android.gms.internal.ads.J4_2
import com.google.android.gms.internal.ads.hy
import com.google.android.gms.internal.ads.lu
import com.google.android.gms.internal.ads.me
import com.google.android.gms.internal.ads.su

class NetworkCallbackAdapter(@JvmField val kind: Int, @JvmField val target: Any?) : ConnectivityManager.NetworkCallback() {

    /**
     * Each secondary constructor fixes kind from the target's type; kinds 0, 1 and 5 must be built
     * through the primary constructor with a matching target.
     */
    constructor(tracker: me) : this(2, tracker)

    constructor(tracker: lu) : this(3, tracker)

    constructor(tracker: su) : this(4, tracker)

    override fun onAvailable(network: Network) {
        when (this.kind) {
            // Kinds 0, 1 and 5 take no action on availability and leave the base behavior in
            // place.
            0 -> super.onAvailable(network)
            1 -> super.onAvailable(network)
            2 -> (this.target as me).p.set(true)
            3 -> (this.target as lu).a(true)
            4 -> (this.target as su).b(true)
            else -> super.onAvailable(network)
        }
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        when (this.kind) {
            0 -> {
                Logger.get().debug(NetworkStateLogTag.tag, "Network capabilities changed: " + networkCapabilities)
                val tracker = this.target as NetworkStateTracker
                // From API 28 the state is built straight from the delivered capabilities; older
                // devices fall back to querying the connectivity manager.
                tracker.setState(
                    if (Build.VERSION.SDK_INT >= 28) NetworkState(
                        connected = networkCapabilities.hasCapability(12),
                        validated = networkCapabilities.hasCapability(16),
                        metered = !networkCapabilities.hasCapability(11),
                        notRoaming = networkCapabilities.hasCapability(18)
                    ) else NetworkStateLogTag.getNetworkState(tracker.connectivityManager)
                )
            }
            1 -> {
                // The lock is the J4_2 class object, so every instance shares it.
                synchronized(J4_2::class.java) {
                    (this.target as J4_2).q = networkCapabilities
                }
            }
            2 -> super.onCapabilitiesChanged(network, networkCapabilities)
            3 -> super.onCapabilitiesChanged(network, networkCapabilities)
            4 -> super.onCapabilitiesChanged(network, networkCapabilities)
            5 -> {
                val manager = this.target as hy
                synchronized(manager) {
                    manager.c = networkCapabilities
                }
            }
            else -> super.onCapabilitiesChanged(network, networkCapabilities)
        }
    }

    override fun onLost(network: Network) {
        when (this.kind) {
            0 -> {
                Logger.get().debug(NetworkStateLogTag.tag, "Network connection lost")
                val tracker = this.target as NetworkStateTracker
                // On loss the state is read again from the manager rather than marked
                // disconnected, since another network may still be active.
                tracker.setState(NetworkStateLogTag.getNetworkState(tracker.connectivityManager))
            }
            1 -> {
                synchronized(J4_2::class.java) {
                    (this.target as J4_2).q = null
                }
            }
            2 -> (this.target as me).p.set(false)
            3 -> (this.target as lu).a(false)
            4 -> (this.target as su).b(false)
            else -> {
                val manager = this.target as hy
                synchronized(manager) {
                    manager.c = null
                }
            }
        }
    }
}
