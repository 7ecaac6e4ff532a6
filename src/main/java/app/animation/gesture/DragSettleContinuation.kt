/*
 * Suspends until the receiver GestureState's settle call has finished.
 */
package app.animation.gesture

internal suspend fun GestureState.dragSettleContinuation() {
    this.settle()
}
