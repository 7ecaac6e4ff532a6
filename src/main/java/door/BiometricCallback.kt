package door

import com.brivinor.doors.CalculatorDoorActivity

/**
 * Runs when the fingerprint prompt of the calculator door succeeds: kind 0 is the prompt shown at
 * launch, kind 1 the one asked for with an empty entry. Both open the main vault.
 */
class BiometricCallback(private val activity: CalculatorDoorActivity, private val kind: Int) : () -> Any {

    override fun invoke(): Any {
        when (kind) {
            0, 1 -> activity.finishWithResult(0)
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
        return Unit
    }
}
