/*
 * Full-screen looping video player for the item selected in an activity-scoped MediaViewModel. The
 * player and its view are built in onCreateView, and the media item is loaded and started in
 * onResume. Playback is stopped in onStop and released in onDestroyView. On a playback error, a
 * three-button dialog offers to cancel, share the item once, or clear the use_default_media_player
 * preference and share. The listener also ends playback once repeats have run longer than
 * Preferences.loopTimeout. The small action classes in this package are the dialog callbacks and
 * the ViewModel scope lookups used here.
 */
package com.brivinor.video

import alerts.ButtonClickListener
import android.app.Activity
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import base.BaseActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.e_2
import com.wellenor.vaultyfree.R
import com.brivinor.lightspeed.App
import com.brivinor.zoom.ZoomPagerFragment
import dialogs.NegativeClickListener
import dialogs.PositiveClickListener
import dialogs.ShowDialogRunnable
import settings.Preferences
import viewer.ControllerVisibilityListener
import viewer.MediaViewModel

class ExoVideoViewerFragment : Fragment() {
    /**
     * Store, extras and factory all come from the host activity, so this fragment gets the same
     * MediaViewModel instance as anything else resolving it in that activity's scope.
     */
    private val viewModel: MediaViewModel by createViewModelLazy(
        MediaViewModel::class,
        storeProducer = ViewModelStoreLookup(this),
        extrasProducer = ActivityViewModelStoreLookup(this),
        factoryProducer = ViewModelFactoryLookup(this)
    )

    private var playerView: e_2? = null
    private var player: ExoPlayer? = null
    /**
     * Wall-clock milliseconds of the last start in onResume; the repeat handler measures elapsed
     * loop time from here.
     */
    private var playStartTime: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so it only intercepts back presses while the fragment
        // is at least created.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                player?.stop()
                player?.release()
                ZoomPagerFragment.slideshowRunning = false
                // Disabling itself before forwarding keeps the dispatcher from routing the
                // re-issued back press into this same callback again.
                isEnabled = false
                activity?.onBackPressed()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        playerView = e_2(requireContext())
        playerView!!.setControllerAutoShow(false)
        playerView?.setControllerVisibilityListener(ControllerVisibilityListener(this@ExoVideoViewerFragment))
        player = ExoPlayer.Builder(requireContext()).build()
        player!!.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {}

            override fun onPlayerError(error: PlaybackException) {
                // Captured now so each dialog action shares the item that failed to play.
                val item = viewModel.selectedItem.e()
                val host = requireActivity() as BaseActivity
                val activity: Activity = requireActivity()
                val onAlways = SetDefaultPlayerAndShare(host, item)
                val onCancel = NoOpAction
                val onThisTime = ShareAction(host, item)
                val builder = AlertDialog.Builder(activity)
                val messageView = TextView(activity)
                messageView.setText(R.string.player_incompatible)
                // Makes any links in the player_incompatible text clickable inside the dialog.
                messageView.movementMethod = LinkMovementMethod.getInstance()
                val horizontalPadding =
                    activity.resources.getDimensionPixelSize(R.dimen.gmts_text_margin_horiz)
                val verticalPadding =
                    activity.resources.getDimensionPixelSize(R.dimen.gmts_text_margin_vert)
                messageView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                builder.setView(messageView)
                builder.setNegativeButton(R.string.cancel, NegativeClickListener(onCancel))
                builder.setNeutralButton(R.string.this_time, ButtonClickListener(onThisTime, 1))
                builder.setPositiveButton(R.string.always, PositiveClickListener(onAlways))
                // The dialog is handed off through App.runOnMainThread instead of being shown
                // directly from the listener.
                App.runOnMainThread(ShowDialogRunnable(activity, builder))

                // close now that we popped a dialog
                try {
                    // findNavController throws IllegalStateException when no NavController is
                    // reachable; catching it lets the error path end quietly after the dialog is
                    // queued.
                    findNavController().p()
                } catch (ignored: IllegalStateException) {

                }

            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                try {
                    // Leave the viewer once a repeating video has played longer than the configured limit
                    if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT) {
                        // Interval is in milliseconds; e.g. with loopTimeout 30000, a repeat 25 s
                        // after start keeps looping, while one at 31 s stops playback.
                        if (System.currentTimeMillis() - playStartTime > Preferences.loopTimeout) {
                            player?.stop()
                            player?.release()
                            findNavController().p()
                        }
                    }
                } catch (ignored: IllegalStateException) {

                }
            }
        })
        playerView?.setPlayer(player)
        return playerView!!
    }

    /**
     * Only stops here; onResume sets the media item again with resetPosition true, so returning
     * restarts the video from the beginning.
     */
    override fun onStop() {
        super.onStop()
        player?.stop()
    }

    override fun onDestroyView() {
        // The player is detached from the view before release, and both fields are nulled so later
        // safe calls on them do nothing.
        playerView?.setPlayer(null)
        player?.release()
        player = null
        playerView = null
        super.onDestroyView()
    }

    override fun onResume() {
        // Throws NullPointerException if selectedItem yields no item, so a selection must exist
        // before this fragment resumes.
        val item = viewModel.selectedItem.e()!!
        val uri = item.uri
        player?.setMediaItem(MediaItem.Builder().setUri(uri).build(), true)
        player?.prepare()
        // Loops the single item; each loop fires onMediaItemTransition with the repeat reason,
        // which drives the timeout check.
        player?.repeatMode = Player.REPEAT_MODE_ONE
        player?.playWhenReady = true
        // Resetting here measures the loop timeout from each resume, not from first creation.
        playStartTime = System.currentTimeMillis()
        super.onResume()
    }

    companion object {
        const val INITIAL_STATE = 0
    }

}
