package app.helpers

/**
 * The two commands that an [IntentExtra] chooses between: PRIMARY while it is enabled, SECONDARY
 * otherwise.
 */
enum class ExtraCommand {
    PRIMARY,
    SECONDARY
}
