/*
 * Calls the receiver's f and returns Unit once it completes.
 */
package app.animation.gesture

import androidx.compose.animation.core.d_2

internal suspend fun d_2.animateRunContinuation() : Unit {
    this.f();
}
