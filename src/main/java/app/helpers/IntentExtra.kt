package app.helpers

/**
 * Carries whether the primary command applies: CallbackDispatcher sends PRIMARY while [enabled]
 * holds and SECONDARY otherwise.
 */
class IntentExtra(@JvmField var enabled: Boolean)
