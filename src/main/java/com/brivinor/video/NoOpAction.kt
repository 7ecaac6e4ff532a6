/*
 * Function object that does nothing, used as the dialog's Cancel action.
 */
package com.brivinor.video

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
