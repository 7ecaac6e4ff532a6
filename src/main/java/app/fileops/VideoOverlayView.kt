/*
 * Full-screen overlay that plays the raw scoped storage guide video above the activity.
 * Construction registers it on the activity's back stack, inflates the layout, adds it as a
 * content view and starts playback. detach starts a background storage scan, removes the view,
 * unregisters from the back stack and clears both references.
 */
package app.fileops

import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import app.backpress.BackPressHandler
import app.backpress.BackPressedObservable
import app.base.BaseActivity
import com.brivinor.R
import com.brivinor.R.layout
import com.brivinor.R.raw

class VideoOverlayView(activity: BaseActivity) : FrameLayout(activity), BackPressHandler {

    private var activity: BaseActivity? = activity
    private var backPressedObservable: BackPressedObservable? = null
    private val container: ViewGroup

    /**
     * Works only once: a second call throws NullPointerException because activity and
     * backPressedObservable have been cleared.
     */
    override fun detach(): Boolean {
        // Runs first, while the activity reference is still set.
        StorageAccessUtils.scanInBackground(activity!!)
        val parent = container.parent
        (parent as ViewGroup).removeView(container)
        backPressedObservable!!.backStack.remove(this)
        backPressedObservable = null
        activity = null
        return true
    }

    init {
        // Throws ClassCastException when the activity does not implement BackPressedObservable.
        if (activity !is BackPressedObservable) {
            throw ClassCastException("$activity must implement OnBackPressedObservable")
        }
        backPressedObservable = activity
        backPressedObservable!!.backStack.add(this)
        container = inflate(activity, layout.overlay_video, this) as ViewGroup
        // -1 is MATCH_PARENT for both width and height, so the overlay covers the whole content
        // area.
        val params = ViewGroup.LayoutParams(-1, -1)
        this.activity!!.addContentView(container, params)
        val videoView = findViewById<VideoView>(R.id.video_view)
        // An android.resource URI built from the package name and the raw resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + activity.packageName + "/" + raw.scoped_storage_guide))
        videoView.setOnCompletionListener(VideoCompletionListener(videoView))
        videoView.start()
    }
}
