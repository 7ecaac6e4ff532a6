package app.ads

/**
 * The outcome of asking for the user's ad consent.
 */
sealed class ConsentResult

/**
 * The consent information is up to date.
 */
object ConsentSuccess : ConsentResult()
