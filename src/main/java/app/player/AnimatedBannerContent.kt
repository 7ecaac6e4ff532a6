/*
 * Wraps AnimatedBanner in a Surface inside an AnimatedVisibility scope, passing the banner state,
 * the end and click callbacks and the playback settings through unchanged.
 */
package app.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.media3.VaultMediaItem
import app.mediapager.VideoPlayerState

/**
 * Content of an AnimatedVisibility: a full-size, translucent black surface holding the banner.
 */
@Composable
internal fun AnimatedVisibilityScope.AnimatedBannerContent(
    bannerState: VaultMediaItem,
    onEnded: () -> Unit,
    onClick: ((Any?) -> Unit),
    playbackSettings: VideoPlayerState,
) {
    // Alpha 0.8f lets 20 percent of what lies beneath show through, and the 8.dp elevation casts a
    // shadow.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(alpha = 0.8f),
        shadowElevation = 8.dp,
    ) {
        AnimatedBanner(
            bannerState = bannerState,
            onEnded = onEnded,
            onClick = onClick,
            playbackSettings = playbackSettings,
        )
    }
}
