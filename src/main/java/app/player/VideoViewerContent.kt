/*
 * Shows one media file as a zoomable preview image that can switch to inline playback or hand off
 * to an outside player app. VideoViewerScreen owns the page's playing, stopped and error state;
 * openVideo decides whether setting isPlaying true composes VideoViewerWithBack (which wraps the
 * ExoPlayer host, VideoPlayer) or whether launchExternalPlayer starts another activity. Player
 * callbacks flow back up as lambdas that clear isPlaying, set playbackStopped and report
 * PLAYBACK_STOPPED. The playbackStopped flag stops autoplay from restarting a video the user has
 * left, until the page stops being current.
 */
package app.player

import coil3.SingletonImageLoader
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.github.drarilio.zoomimage.CoilZoomAsyncImage
import com.github.drarilio.zoomimage.rememberCoilZoomState
import imageloading.PreviewImage
import imageloading.PreviewImageDecoder
import media.MediaFile
import media.cacheKey
import media.displayName
import media.fileExtension
import media.id
import media.rotation
import okio.Path.Companion.toOkioPath
import playback.PlaybackOptions
import playback.ViewImageEvent

/**
 * Hosts one ExoPlayer inside a PlayerView. The player is created once per composition and released
 * when this composable leaves it; changing content only swaps the media item.
 */
@Composable
fun VideoPlayer(
    content: MediaFile,
    onPlayerReady: (ExoPlayer) -> Unit,
    onPlayerDispose: () -> Unit,
    modifier: Modifier,
    onControllerVisibilityChanged: (Int) -> Unit,
    onIsPlayingChanged: (Boolean) -> Unit,
    onPlayerError: (PlaybackException) -> Unit,
    onPlaybackEnded: () -> Unit,
    options: PlaybackOptions,
    onViewImageEvent: (ViewImageEvent) -> Unit,
    isCurrentPage: Boolean,
) {
    val speed = options.speed
    val loop = options.loop
    val context = LocalContext.current

    // The view is remembered without keys, so the same PlayerView and its listener survive
    // recomposition and the AndroidView factory below reuses it.
    val playerView = remember {
        PlayerView(context).apply {
            setShowNextButton(false)
            setShowPreviousButton(false)
            // Reports the raw View visibility int (for example View.VISIBLE) each time the
            // built-in controller shows or hides.
            setControllerVisibilityListener(
                PlayerView.ControllerVisibilityListener { visibility ->
                    onControllerVisibilityChanged(visibility)
                },
            )
        }
    }

    LaunchedEffect(isCurrentPage) {
        if (!isCurrentPage) {
            // Only pauses; the player keeps its media item and position, so returning to the page
            // does not reload it.
            playerView.player?.pause()
        }
    }

    // Initial loop and speed are applied here because the remember block runs only once; the two
    // LaunchedEffects below keep them in step afterwards.
    val player: ExoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            // With REPEAT_MODE_ONE the item restarts instead of ending, so onPlaybackEnded is not
            // reached while looping is on.
            repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            playbackParameters = PlaybackParameters(speed)
        }
    }

    DisposableEffect(Unit) {
        // Detaches the view before release so the PlayerView is not left bound to a released
        // player.
        onDispose {
            playerView.player = null
            player.release()
        }
    }

    LaunchedEffect(loop) {
        player.repeatMode = if (options.loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    LaunchedEffect(speed) {
        player.playbackParameters = PlaybackParameters(options.speed)
    }

    // Keyed on content, so a new file removes the old listener, runs onPlayerDispose, then
    // attaches a fresh listener and loads the new file into the same player.
    DisposableEffect(content) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                onIsPlayingChanged(isPlaying)
            }

            override fun onPlayerError(error: PlaybackException) {
                onPlayerError(error)
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Only STATE_ENDED is forwarded; buffering, ready and idle transitions are
                // ignored.
                if (playbackState == Player.STATE_ENDED) {
                    onPlaybackEnded()
                }
            }
        }
        playerView.player = player
        player.addListener(listener)
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(content.file)))
        player.prepare()
        // Setting playWhenReady after prepare makes playback start as soon as enough media is
        // buffered.
        player.playWhenReady = true
        // Called after the player is bound, listened to and prepared, so the receiver gets a
        // player that is already loading the file.
        onPlayerReady(player)

        onDispose {
            player.removeListener(listener)
            onPlayerDispose()
        }
    }

    AndroidView(
        factory = { playerView },
        modifier = modifier.fillMaxSize(),
    )
}

/**
 * Wraps VideoPlayer with tap handling and a back bar whose visibility follows the player's
 * controller and playing state.
 */
@Composable
fun VideoViewerWithBack(
    content: MediaFile,
    onPlayerReady: (ExoPlayer) -> Unit,
    onPlayerDispose: () -> Unit,
    onBackPressed: () -> Unit,
    modifier: Modifier,
    onPlayerError: (PlaybackException) -> Unit,
    onPlaybackEnded: () -> Unit,
    isCurrentPage: Boolean,
    options: PlaybackOptions,
    onViewImageEvent: (ViewImageEvent) -> Unit,
) {
    // Both flags are fed only by VideoPlayer callbacks and drive the top bar's visibility.
    val controlsVisible = remember { mutableStateOf(false) }
    val isPlaying = remember { mutableStateOf(false) }
    val contentModifier = modifier
        .fillMaxSize()
        .pointerInput(isCurrentPage) {
            detectTapGestures(
                onTap = {
                    if (isCurrentPage) {
                        // Off the current page taps are ignored, so a neighbouring page in a pager
                        // does not toggle controls.
                        onViewImageEvent(ViewImageEvent.TOGGLE_CONTROLS)
                    }
                },
            )
        }

    Box(modifier = contentModifier) {
        VideoPlayer(
            content = content,
            onPlayerReady = onPlayerReady,
            onPlayerDispose = onPlayerDispose,
            modifier = Modifier.fillMaxSize(),
            onControllerVisibilityChanged = { visibility ->
                controlsVisible.value = visibility == View.VISIBLE
            },
            onIsPlayingChanged = { playing -> isPlaying.value = playing },
            onPlayerError = onPlayerError,
            onPlaybackEnded = onPlaybackEnded,
            options = options,
            onViewImageEvent = onViewImageEvent,
            isCurrentPage = isCurrentPage,
        )

        // The bar is composed only on the current page; neighbouring pages show the bare player.
        if (isCurrentPage) {
            // The top bar stays visible while paused or while the player controls are shown
            AnimatedVisibility(
                visible = !isPlaying.value || controlsVisible.value,
                modifier = Modifier.align(Alignment.TopCenter),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBackPressed) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                    // The back button calls onBackPressed directly, which in VideoViewerScreen
                    // clears isPlaying and removes this player from composition.
                    Text(text = content.displayName())
                }
            }
        }
    }
}

/**
 * Full page for one video: a poster image with a play button, swapped for the inline player while
 * isPlaying is true, plus an error dialog that offers an external player.
 */
@Composable
fun VideoViewerScreen(
    content: MediaFile,
    onViewImageEvent: (ViewImageEvent) -> Unit,
    videoPlaybackManager: VideoPlaybackManager,
    options: PlaybackOptions,
    onPlaybackEnded: () -> Unit,
    adjustOrientation: Boolean,
    isCurrentPage: Boolean,
    autoPlay: Boolean,
    onPlaybackStarted: (() -> Unit)?,
    onPlaybackStopped: () -> Unit,
    onExternalPlayerClosed: () -> Unit,
) {
    val context = LocalContext.current
    val imageLoader = remember { SingletonImageLoader.get(context) }
    val decoders = remember { listOf(PreviewImageDecoder()) }
    val zoomState = rememberCoilZoomState(decoders)

    // isPlaying chooses player or poster; playbackStopped records that playback ended or was left
    // on this page, which blocks autoplay and shows the play button.
    val isPlaying = remember { mutableStateOf(false) }
    val showErrorDialog = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val playbackStopped = remember { mutableStateOf(false) }

    LaunchedEffect(isCurrentPage) {
        if (!isCurrentPage) {
            // If the page is scrolled away while playing, clearing isPlaying removes the player;
            // its onPlayerDispose then sees false and does not send PLAYBACK_STOPPED a second
            // time.
            if (getFlagValue(isPlaying)) {
                setVisibleState(isPlaying, false)
                onViewImageEvent(ViewImageEvent.PLAYBACK_STOPPED)
                onPlaybackStopped()
            }
            // Reset on leaving the page so autoplay may start again when the user comes back.
            playbackStopped.value = false
        }
    }

    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Any return from the external activity, whatever its result, marks playback stopped so
        // the autoplay effect does not relaunch it.
        playbackStopped.value = true
        onExternalPlayerClosed()
    }

    // Uses the file's recorded size when both sides are positive; otherwise reads dimensions from
    // the file, falling back to -1 by -1 when there is no file or the lookup yields null.
    val (thumbnailWidth, thumbnailHeight) = remember(content) {
        if (content.width > 0 && content.height > 0) {
            content.width to content.height
        } else {
            content.file?.let { file ->
                PreviewImage.loadImageDimensions(file.toOkioPath())
            } ?: (-1 to -1)
        }
    }

    // With adjustOrientation on and known positive dimensions the value comes from P7.a_2.h;
    // otherwise it is the file's own rotation, e.g. a 0 by 0 record without a file gives -1 by -1
    // and so uses content.rotation.
    val posterSize = remember(content, thumbnailWidth, thumbnailHeight, adjustOrientation) {
        if (adjustOrientation && thumbnailWidth > 0 && thumbnailHeight > 0) {
            P7.a_2.h(thumbnailWidth, thumbnailHeight, context)
        } else {
            content.rotation
        }
    }

    // Zoom is reset on a new file id and again when posterSize changes, so a rotated or resized
    // poster is not shown at the previous zoom.
    LaunchedEffect(content.id) {
        zoomState.zoomableState.resetZoom()
    }

    LaunchedEffect(posterSize) {
        zoomState.zoomableState.resetZoom()
    }

    // Rebuilt only when the file, its dimensions or posterSize change, so recomposition does not
    // give the image loader a new source.
    val source = remember(content, thumbnailWidth, thumbnailHeight, posterSize) {
        PreviewImage(
            Uri.fromFile(content.file),
            posterSize,
            content.cacheKey(),
            thumbnailWidth,
            thumbnailHeight,
        )
    }

    // Re-evaluated when the file, autoplay setting or current page changes; the guards skip it
    // when already playing or after the user stopped playback here.
    LaunchedEffect(content.id, autoPlay, isCurrentPage) {
        if (autoPlay && isCurrentPage && !getFlagValue(isPlaying) && !playbackStopped.value) {
            openVideo(
                videoPlaybackManager = videoPlaybackManager,
                content = content,
                context = context,
                onViewImageEvent = onViewImageEvent,
                onPlaybackStarted = onPlaybackStarted,
                isPlaying = isPlaying,
                launcher = launcher,
                errorMessage = errorMessage,
                showErrorDialog = showErrorDialog,
            )
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Reading the flag here makes the whole Box recompose when playback starts or stops,
        // switching between player and poster.
        if (getFlagValue(isPlaying)) {
            VideoViewerWithBack(
                content = content,
                onPlayerReady = {},
                onPlayerDispose = {
                    if (getFlagValue(isPlaying)) {
                        setVisibleState(isPlaying, false)
                        // Marks the page stopped because the player left composition while still
                        // playing, for example when content changed.
                        playbackStopped.value = true
                        onViewImageEvent(ViewImageEvent.PLAYBACK_STOPPED)
                        onPlaybackStopped()
                    }
                },
                onBackPressed = {
                    setVisibleState(isPlaying, false)
                    playbackStopped.value = true
                    onViewImageEvent(ViewImageEvent.PLAYBACK_STOPPED)
                    onPlaybackStopped()
                },
                modifier = Modifier.fillMaxSize(),
                onPlayerError = { error ->
                    setVisibleState(isPlaying, false)
                    playbackStopped.value = true
                    onViewImageEvent(ViewImageEvent.PLAYBACK_STOPPED)
                    onPlaybackStopped()
                    errorMessage.value = error.message
                    setFlagValue(showErrorDialog, true)
                },
                onPlaybackEnded = {
                    setVisibleState(isPlaying, false)
                    playbackStopped.value = true
                    onViewImageEvent(ViewImageEvent.PLAYBACK_STOPPED)
                    onPlaybackStopped()
                    onPlaybackEnded()
                },
                isCurrentPage = isCurrentPage,
                options = options,
                onViewImageEvent = onViewImageEvent,
            )
        } else {
            CoilZoomAsyncImage(
                source,
                content.displayName(),
                imageLoader,
                Modifier.fillMaxSize(),
                zoomState,
            ) {
                // Tapping the poster toggles controls the same way a tap on the player does.
                onViewImageEvent(ViewImageEvent.TOGGLE_CONTROLS)
            }

            // With autoplay on the current page the effect above starts playback, so the play
            // button is only offered otherwise, or once playback has stopped on this page.
            if (!isCurrentPage || !autoPlay || playbackStopped.value) {
                // Tapping here ignores autoplay and playbackStopped, so it can restart a video
                // that was stopped on this page.
                IconButton(
                    onClick = {
                        openVideo(
                            videoPlaybackManager = videoPlaybackManager,
                            content = content,
                            context = context,
                            onViewImageEvent = onViewImageEvent,
                            onPlaybackStarted = onPlaybackStarted,
                            isPlaying = isPlaying,
                            launcher = launcher,
                            errorMessage = errorMessage,
                            showErrorDialog = showErrorDialog,
                        )
                    },
                    modifier = Modifier.align(Alignment.Center),
                ) {
                    Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = null)
                }
            }
        }
    }

    // The dialog sits outside the Box so it can show while either the player or the poster is
    // displayed.
    if (showErrorDialog.value) {
        AlertDialog(
            onDismissRequest = { setFlagValue(showErrorDialog, false) },
            confirmButton = {
                TextButton(
                    onClick = {
                        setFlagValue(showErrorDialog, false)
                        launchExternalPlayer(
                            videoPlaybackManager = videoPlaybackManager,
                            content = content,
                            context = context,
                            launcher = launcher,
                            errorMessage = errorMessage,
                            showErrorDialog = showErrorDialog,
                        )
                    },
                ) {
                    Text(text = "Retry")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        setFlagValue(showErrorDialog, false)
                        if (isCurrentPage) {
                            onPlaybackEnded()
                        }
                    },
                ) {
                    Text(text = "Close")
                }
            },
            title = { Text(text = "Playback error") },
            text = { Text(text = errorMessage.value.orEmpty()) },
        )
    }
}

/**
 * Plain setter for a Boolean state; the write triggers recomposition of readers such as the Box in
 * VideoViewerScreen.
 */
fun setVisibleState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reading through this call inside a composable still subscribes that composable to the state.
 */
fun getFlagValue(state: MutableState<Boolean>): Boolean =
    state.value

/**
 * Same write as setVisibleState, used for the error dialog flag.
 */
fun setFlagValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Builds the intent through the manager and starts it with the result launcher, whose callback in
 * VideoViewerScreen marks playback stopped when the activity returns.
 */
fun launchExternalPlayer(
    videoPlaybackManager: VideoPlaybackManager,
    content: MediaFile,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    errorMessage: MutableState<String?>,
    showErrorDialog: MutableState<Boolean>,
) {
    // Both intent creation and launch sit in the try, so a missing handler app or a failure while
    // building the intent ends in the same dialog.
    try {
        val intent = videoPlaybackManager.createExternalPlayerIntent(context, content)
        launcher.launch(intent)
    } catch (e: Exception) {
        Log.e("VideoViewerContent", "Failed to launch external player", e)
        // This fixed text replaces any earlier player error message, so the dialog shows why the
        // external launch failed.
        errorMessage.value =
            "Unable to open video in external player. " +
            "Please try a different video player app or check if one is installed."
        setFlagValue(showErrorDialog, true)
    }
}

/**
 * Chooses inline or external playback from a stored setting and the file extension, then either
 * flips state so the screen composes the player or starts another app.
 */
fun openVideo(
    videoPlaybackManager: VideoPlaybackManager,
    content: MediaFile,
    context: Context,
    onViewImageEvent: (ViewImageEvent) -> Unit,
    onPlaybackStarted: (() -> Unit)?,
    isPlaying: MutableState<Boolean>,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    errorMessage: MutableState<String?>,
    showErrorDialog: MutableState<Boolean>,
) {
    // A missing key reads as true, so by default the in-app player is tried first.
    val playerPreference = videoPlaybackManager.settings.getBoolean("use_default_media_player", true)
    // Formats the in-app player does not handle always go to an external player
    val playerType = when {
        playerPreference -> {
            // Lowercased before matching, e.g. "Clip.MKV" gives "mkv" and goes external while
            // "mp4" stays in-app; an empty extension falls to in-app.
            val extension = content.fileExtension().lowercase()
            when (extension) {
                "mkv", "avi", "flv", "wmv", "webm" -> ExternalPlayer
                else -> InAppPlayer
            }
        }

        else -> ExternalPlayer
    }

    when (playerType) {
        is InAppPlayer -> {
            // Only state changes here; the player itself is created when VideoViewerScreen
            // recomposes and finds isPlaying true.
            isPlaying.value = true
            onViewImageEvent(ViewImageEvent.PLAYBACK_STARTED)
            // The optional start callback runs after PLAYBACK_STARTED is sent and is skipped when
            // null.
            onPlaybackStarted?.invoke()
        }

        is ExternalPlayer -> {
            launchExternalPlayer(
                videoPlaybackManager = videoPlaybackManager,
                content = content,
                context = context,
                launcher = launcher,
                errorMessage = errorMessage,
                showErrorDialog = showErrorDialog,
            )
        }
    }
}
