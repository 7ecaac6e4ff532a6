/*
 * Turns ExoPlayer events into the caller's callbacks for speed changes, play/pause, errors as
 * localized messages, and end of playback. It keeps the last playback state, so play/pause reports
 * wait for READY and repeated state reports are ignored. Two flags, hasEnded and hasSeekedToEnd,
 * stop onEnded from firing more than once for the same cause; onTimelineChanged clears both flags,
 * and an error clears hasEnded.
 */
package app.player

import android.content.Context
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import app.mediapager.SetPlaybackSpeed
import app.mediapager.VideoPlayerState

internal class PlayerListener(
    val onPlayingChanged: ((Boolean) -> Unit)?,
    val player: ExoPlayer,
    val onEnded: (() -> Unit)?,
    val context: Context,
    val onError: ((String) -> Unit)?,
    val isSeekEndEnabled: Boolean,
    val playbackSettings: VideoPlayerState,
    val onPlaybackSpeedChanged: ((SetPlaybackSpeed) -> Unit),
) : Player.Listener {

    /**
     * This is the last state seen by onPlaybackStateChanged; because it starts at IDLE, a first
     * IDLE report counts as a repeat and is ignored.
     */
    private var playbackState: Int = Player.STATE_IDLE
    /**
     * Set once onEnded has fired for the end of playback, whether that came from the ended state
     * or from a discontinuity at or past the duration.
     */
    private var hasEnded = false
    /**
     * Set when a loop wrap has fired onEnded; only onTimelineChanged clears it, so the loop case
     * fires once per timeline.
     */
    private var hasSeekedToEnd = false

    /**
     * Every parameter change is forwarded, but only its speed is passed on.
     */
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        onPlaybackSpeedChanged.invoke(SetPlaybackSpeed(playbackParameters.speed))
    }

    /**
     * Ignored unless the stored state is READY, so toggles during buffering or idle never reach
     * onPlayingChanged; the READY branch below reports isPlaying when that state is entered.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (playbackState == Player.STATE_READY) {
            onPlayingChanged?.invoke(isPlaying)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Cleared so that if playback recovers and later ends, onEnded can fire again.
        hasEnded = false
        // Six common codes each map to their own string resource; every other code falls to a
        // generic resource filled with the code's name and the error message.
        val errorMessage = when (error.errorCode) {
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> context.getString(2132018058)
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> context.getString(2132018059)
            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> context.getString(2132018057)
            PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> context.getString(2132018055)
            PlaybackException.ERROR_CODE_DECODER_INIT_FAILED -> context.getString(2132018056)
            PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED -> context.getString(2132018054)
            else -> {
                // Readable name of the error code
                val codeName = when (error.errorCode) {
                    -100 -> "ERROR_CODE_DISCONNECTED"
                    -6 -> "ERROR_CODE_NOT_SUPPORTED"
                    -4 -> "ERROR_CODE_PERMISSION_DENIED"
                    -3 -> "ERROR_CODE_BAD_VALUE"
                    -2 -> "ERROR_CODE_INVALID_STATE"
                    7000 -> "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED"
                    7001 -> "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED"
                    -110 -> "ERROR_CODE_CONTENT_ALREADY_PLAYING"
                    -109 -> "ERROR_CODE_END_OF_PLAYLIST"
                    -108 -> "ERROR_CODE_SETUP_REQUIRED"
                    -107 -> "ERROR_CODE_SKIP_LIMIT_REACHED"
                    -106 -> "ERROR_CODE_NOT_AVAILABLE_IN_REGION"
                    -105 -> "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED"
                    -104 -> "ERROR_CODE_CONCURRENT_STREAM_LIMIT"
                    -103 -> "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED"
                    -102 -> "ERROR_CODE_AUTHENTICATION_EXPIRED"
                    1000 -> "ERROR_CODE_UNSPECIFIED"
                    1001 -> "ERROR_CODE_REMOTE_ERROR"
                    1002 -> "ERROR_CODE_BEHIND_LIVE_WINDOW"
                    1003 -> "ERROR_CODE_TIMEOUT"
                    1004 -> "ERROR_CODE_FAILED_RUNTIME_CHECK"
                    2000 -> "ERROR_CODE_IO_UNSPECIFIED"
                    2001 -> "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"
                    2002 -> "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"
                    2003 -> "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE"
                    2004 -> "ERROR_CODE_IO_BAD_HTTP_STATUS"
                    2005 -> "ERROR_CODE_IO_FILE_NOT_FOUND"
                    2006 -> "ERROR_CODE_IO_NO_PERMISSION"
                    2007 -> "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED"
                    2008 -> "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE"
                    3001 -> "ERROR_CODE_PARSING_CONTAINER_MALFORMED"
                    3002 -> "ERROR_CODE_PARSING_MANIFEST_MALFORMED"
                    3003 -> "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"
                    3004 -> "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED"
                    4001 -> "ERROR_CODE_DECODER_INIT_FAILED"
                    4002 -> "ERROR_CODE_DECODER_QUERY_FAILED"
                    4003 -> "ERROR_CODE_DECODING_FAILED"
                    4004 -> "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES"
                    4005 -> "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED"
                    4006 -> "ERROR_CODE_DECODING_RESOURCES_RECLAIMED"
                    5001 -> "ERROR_CODE_AUDIO_TRACK_INIT_FAILED"
                    5002 -> "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED"
                    5003 -> "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED"
                    5004 -> "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED"
                    6000 -> "ERROR_CODE_DRM_UNSPECIFIED"
                    6001 -> "ERROR_CODE_DRM_SCHEME_UNSUPPORTED"
                    6002 -> "ERROR_CODE_DRM_PROVISIONING_FAILED"
                    6003 -> "ERROR_CODE_DRM_CONTENT_ERROR"
                    6004 -> "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED"
                    6005 -> "ERROR_CODE_DRM_DISALLOWED_OPERATION"
                    6006 -> "ERROR_CODE_DRM_SYSTEM_ERROR"
                    6007 -> "ERROR_CODE_DRM_DEVICE_REVOKED"
                    6008 -> "ERROR_CODE_DRM_LICENSE_EXPIRED"
                    else -> if (error.errorCode >= 1000000) "custom error code" else "invalid error code"
                }
                // A null message becomes Unknown error before formatting.
                context.getString(2132018060, codeName, error.message ?: "Unknown error")
            }
        }
        // The error text is sent first, and then playback is reported as stopped.
        onError?.invoke(errorMessage)
        onPlayingChanged?.invoke(false)
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        val newPositionMs = newPosition.positionMs
        // Loop wrap: with seek-end and looping both on, an automatic transition that lands earlier
        // than the old position (for example 9800 ms back to 0) counts as an end and fires onEnded
        // once.
        if (isSeekEndEnabled && playbackSettings.isLoopEnabled && reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && newPositionMs < oldPosition.positionMs && !hasSeekedToEnd) {
            hasSeekedToEnd = true
            onEnded?.invoke()
        }
        // Separate from the loop case: an automatic transition that lands at or past the held
        // player's duration fires onEnded, unless an end has already been reported.
        if (!hasEnded && reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && newPositionMs >= player.duration) {
            hasEnded = true
            onEnded?.invoke()
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Repeated reports of the same state are dropped, so each branch runs once per change.
        if (playbackState != this@PlayerListener.playbackState) {
            this@PlayerListener.playbackState = playbackState
            when (playbackState) {
                Player.STATE_ENDED -> {
                    // This shares hasEnded with the discontinuity check, so the end of playback
                    // fires onEnded at most once.
                    if (!hasEnded) {
                        hasEnded = true
                        onEnded?.also { onEnded ->
                            onEnded.invoke()
                        }
                    }
                }

                // Playing status is read from the player as READY is reached, since
                // onIsPlayingChanged was held back until now.
                Player.STATE_READY -> {
                    onPlayingChanged?.also { onPlaying ->
                        onPlaying.invoke(player.isPlaying)
                    }
                }

                // Both of these states report that playback is not playing.
                Player.STATE_BUFFERING, Player.STATE_IDLE -> {
                    onPlayingChanged?.also { onPlaying -> onPlaying.invoke(false) }
                }
            }
        }
    }

    /**
     * Clearing both flags lets each end path fire again for the new timeline.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        hasEnded = false
        hasSeekedToEnd = false
    }
}
