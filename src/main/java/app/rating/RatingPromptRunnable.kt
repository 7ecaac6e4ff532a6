package app.rating

import androidx.appcompat.app.AppCompatActivity

/**
 * Stand-in for the store's rating prompt that the app offers after a finished job (kind 1: after a
 * move). The store's review service is not part of this build, so nothing is shown.
 */
class RatingPromptRunnable(private val activity: AppCompatActivity?, private val kind: Int) : () -> Unit {
    override fun invoke() {}
}
