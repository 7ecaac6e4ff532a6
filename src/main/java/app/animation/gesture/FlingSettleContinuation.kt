/*
 * Suspends on settle of the receiver GestureState until it returns.
 */
package app.animation.gesture

internal suspend fun GestureState.flingSettleContinuation()  {
    this.settle()
}
