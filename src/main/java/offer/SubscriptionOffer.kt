package offer

/**
 * A subscription offer of the configured product: the token that buys it and its pricing phases.
 */
class SubscriptionOffer(
    val offerToken: String,
    val phases: List<PricePhase>
) {
    /**
     * The plain base plan: one regular phase and nothing before it.
     */
    fun isPreferred(): Boolean = phases.size == 1 && phases[0].phaseType == PricePhase.PhaseType.REGULAR

    fun hasTrial(): Boolean = phases.any { it.isTrial }
}
