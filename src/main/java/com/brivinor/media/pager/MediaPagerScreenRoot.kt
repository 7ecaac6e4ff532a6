package com.brivinor.media.pager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.fileops.MediaFile
import app.hilt.fragments.DispatchTask
import app.media3.VaultMediaItem
import app.mediapager.BarVisibility
import app.mediapager.MediaPagerScreenState
import app.mediapager.PlayerCommand
import app.mediapager.SetCurrentPosition
import app.mediapager.SimpleCommand
import com.brivinor.di.settings.VaultLocation
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.lightspeed.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The pager screen: the album's items side by side (images zoomable, videos played inline), a tap
 * shows or hides the bottom bar with the item actions (share, delete, hide or unhide, rotate,
 * slideshow, details), and the hide progress shows over it. Commands go to
 * MediaPagerViewModel.onEvent.
 */
@Composable
fun MediaPagerScreenRoot(
    uiState: MediaPagerScreenState,
    viewModel: MediaPagerViewModel,
    settings: VaultLocation,
    fragmentContext: Fragment,
) {
    val items = uiState.items ?: emptyList()
    val send: (PlayerCommand) -> Unit = { command ->
        val host = fragmentContext.activity as? AppCompatActivity
        if (host != null) {
            viewModel.onEvent(command, host, fragmentContext)
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        if (items.isEmpty()) {
            if (!uiState.isMediaReady) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
        } else {
            val start = uiState.currentPosition.coerceIn(0, items.size - 1)
            val pagerState = rememberPagerState(initialPage = start) { items.size }
            // The view model's position leads (slideshow, removal); a swipe reports back.
            LaunchedEffect(uiState.currentPosition, items.size) {
                val target = uiState.currentPosition
                if (target in items.indices && target != pagerState.currentPage) {
                    if (uiState.isInSlideshowMode) {
                        pagerState.animateScrollToPage(target)
                    } else {
                        pagerState.scrollToPage(target)
                    }
                }
            }
            LaunchedEffect(pagerState.settledPage) {
                if (pagerState.settledPage != uiState.currentPosition) {
                    send(SetCurrentPosition(pagerState.settledPage))
                }
            }
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                key = { page -> items.getOrNull(page)?.hashCode() ?: page },
            ) { page ->
                val item = items.getOrNull(page)
                if (item != null) {
                    MediaPage(
                        item = item,
                        isCurrent = page == pagerState.settledPage,
                        uiState = uiState,
                        onTap = { send(SimpleCommand.unmute) },
                    )
                }
            }
        }
        val current = uiState.currentItem
        if (uiState.showBottomBar && current != null) {
            BottomBar(
                item = current,
                modifier = Modifier.align(Alignment.BottomCenter),
                onShare = { send(SimpleCommand.seekForward) },
                onDelete = { send(SimpleCommand.repeat) },
                onHideOrUnhide = { send(SimpleCommand.pause) },
                onRotate = { send(SimpleCommand.skipNext) },
                onSlideshow = { send(SimpleCommand.seekBack) },
                onInfo = { (fragmentContext as? MediaPagerComposeFragment)?.showFileInfoDialog(current) },
            )
        }
        val hide = uiState.hideState
        if (hide.isActive || hide.message.isNotEmpty() || hide.error != null) {
            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .background(Color(0xCC000000))
                    .padding(16.dp),
            ) {
                Text(text = hide.error ?: hide.message, color = Color.White)
                LinearProgressIndicator(
                    progress = { if (hide.total > 0) hide.progress.toFloat() / hide.total else 0f },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

@Composable
private fun MediaPage(
    item: VaultMediaItem,
    isCurrent: Boolean,
    uiState: MediaPagerScreenState,
    onTap: () -> Unit,
) {
    if (item.isVideo) {
        VideoPage(item, isCurrent, uiState, onTap)
    } else {
        ImagePage(item, uiState.rotationVersion, onTap)
    }
}

/**
 * The image, decoded in the background at about screen size and turned by the item's
 * orientation; pinch or double-tap to zoom, drag to pan while zoomed.
 */
@Composable
private fun ImagePage(item: VaultMediaItem, rotationVersion: Long, onTap: () -> Unit) {
    val context = LocalContext.current
    var failed by remember(item) { mutableStateOf(false) }
    val bitmap by produceState<Bitmap?>(initialValue = null, item, rotationVersion) {
        value = withContext(Dispatchers.IO) {
            val metrics = context.resources.displayMetrics
            decodeForScreen(item, maxOf(metrics.widthPixels, metrics.heightPixels))
        }
        failed = value == null
    }
    val animated by produceState(initialValue = false, item) {
        value = withContext(Dispatchers.IO) { item.isGif && item.computeIsAnimatedGif() }
    }
    var scale by remember(item) { mutableFloatStateOf(1f) }
    var offset by remember(item) { mutableStateOf(Offset.Zero) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(item) {
                detectTapGestures(
                    onTap = { onTap() },
                    onDoubleTap = {
                        if (scale > 1f) {
                            scale = 1f
                            offset = Offset.Zero
                        } else {
                            scale = 2.5f
                        }
                    },
                )
            }
            // One finger pans only a zoomed photo; at normal zoom its drag is left to the pager.
            .transformable(rememberTransformableState { zoom, pan, _ ->
                    scale = (scale * zoom).coerceIn(1f, 6f)
                    offset = if (scale > 1f) offset + pan else Offset.Zero
                }, canPan = { scale > 1f }),
        contentAlignment = Alignment.Center,
    ) {
        val shown = bitmap
        if (shown == null) {
            if (failed) {
                Text(text = "This image can't be shown.", color = Color.White)
            } else {
                CircularProgressIndicator()
            }
        } else {
            Image(
                bitmap = shown.asImageBitmap(),
                contentDescription = item.displayName,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(
                        scaleX = scale,
                        scaleY = scale,
                        translationX = offset.x,
                        translationY = offset.y,
                        rotationZ = item.orientation.toFloat(),
                    ),
            )
            // An animated GIF plays over its first frame, in a view that the app's GIF loader fills.
            if (animated) {
                AndroidView(
                    factory = { viewContext ->
                        ImageView(viewContext).apply {
                            tag = item
                            BackgroundTasks.addREALTIMEPriorityTask(task = DispatchTask(item, this, item.file, 12) as Runnable)
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer(scaleX = scale, scaleY = scale, translationX = offset.x, translationY = offset.y),
                )
            }
        }
    }
}

private fun decodeForScreen(item: VaultMediaItem, maxSide: Int): Bitmap? {
    return try {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        MediaFile.getInputStreamHolder(item).use { input -> BitmapFactory.decodeStream(input, null, bounds) }
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= maxSide || bounds.outHeight / (sample * 2) >= maxSide) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        MediaFile.getInputStreamHolder(item).use { input -> BitmapFactory.decodeStream(input, null, options) }
    } catch (e: Exception) {
        Log.w("MediaPagerScreen", "Image could not be decoded", e)
        null
    } catch (e: OutOfMemoryError) {
        Log.w("MediaPagerScreen", "Image too large to decode", e)
        null
    }
}

/**
 * The video in a media3 player; it plays while its page is the current one, with the loop and
 * speed of the pager's video state.
 */
@Composable
private fun VideoPage(item: VaultMediaItem, isCurrent: Boolean, uiState: MediaPagerScreenState, onTap: () -> Unit) {
    val context = LocalContext.current
    val player = remember(item) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(item.fileUri))
            prepare()
        }
    }
    DisposableEffect(player) {
        onDispose { player.release() }
    }
    LaunchedEffect(isCurrent, uiState.videoPlayerState) {
        player.repeatMode = if (uiState.videoPlayerState.isLoopEnabled) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        player.setPlaybackSpeed(uiState.videoPlayerState.playbackSpeed)
        player.playWhenReady = isCurrent
        if (!isCurrent) {
            player.pause()
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(item) { detectTapGestures(onTap = { onTap() }) },
    ) {
        AndroidView(
            factory = { viewContext ->
                PlayerView(viewContext).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    this.player = player
                    // The player view takes the taps; one also shows or hides the bottom bar.
                    setOnClickListener { onTap() }
                }
            },
            update = { view -> view.player = player },
            modifier = Modifier.fillMaxSize(),
        )
    }
}

@Composable
private fun BottomBar(
    item: VaultMediaItem,
    modifier: Modifier,
    onShare: () -> Unit,
    onDelete: () -> Unit,
    onHideOrUnhide: () -> Unit,
    onRotate: () -> Unit,
    onSlideshow: () -> Unit,
    onInfo: () -> Unit,
) {
    val hiding = if (item.isInVault) BarVisibility.UNHIDE else BarVisibility.HIDE
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xCC000000))
            .navigationBarsPadding(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BarButton(Icons.Filled.Share, stringResource(R.string.pager_action_share), onShare)
        BarButton(Icons.Filled.Delete, stringResource(R.string.pager_action_delete), onDelete)
        if (hiding == BarVisibility.UNHIDE) {
            BarButton(Icons.Filled.ExitToApp, stringResource(R.string.pager_action_unhide), onHideOrUnhide)
        } else {
            BarButton(Icons.Filled.Lock, stringResource(R.string.pager_action_hide), onHideOrUnhide)
        }
        if (!item.isVideo) {
            BarButton(Icons.Filled.Refresh, stringResource(R.string.pager_action_rotate), onRotate)
        }
        BarButton(Icons.Filled.PlayArrow, stringResource(R.string.pager_action_slideshow), onSlideshow)
        BarButton(Icons.Filled.Info, stringResource(R.string.pager_action_info), onInfo)
    }
}

@Composable
private fun BarButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(imageVector = icon, contentDescription = label, tint = Color.White)
    }
}
