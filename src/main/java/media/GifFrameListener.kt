package media

import android.widget.ImageView
import pl.droidsonroids.gif.AnimationListener
import pl.droidsonroids.gif.GifDrawable
import java.lang.ref.WeakReference

/**
 * Stops a GIF thumbnail once its view is gone or shows another drawable.
 */
class GifFrameListener(
    private val view: WeakReference<ImageView>,
    private val drawable: GifDrawable
) : AnimationListener {
    override fun onAnimationCompleted(loopNumber: Int) {
        val imageView = view.get()
        if (imageView == null || imageView.drawable !== drawable) {
            drawable.stop()
        }
    }
}
