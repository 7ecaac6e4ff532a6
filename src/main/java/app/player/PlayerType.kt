package app.player

/**
 * Where a video is played: in the app's own player or in another app.
 */
sealed interface PlayerType

data object InAppPlayer : PlayerType

data object ExternalPlayer : PlayerType
