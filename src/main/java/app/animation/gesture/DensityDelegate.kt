/*
 * Exposes a Density through delegation and lets callers suspend on its channel.
 */
package app.animation.gesture

import concurrency.Channel
import units.Density

internal class DensityDelegate(
    private val density: Density,
) : Density by density {
    val channel = Channel(false)

    suspend fun awaitResult() {
        channel.await()
    }
}
