package listeners

import android.view.View
import com.brivinor.syncsetup.SyncSetupFragment

/**
 * Opens the "how does backup work" FAQ of the sync setup screen; kind 0 is the constraint layout
 * variant's link and 1 the linear one's.
 */
class FaqClickListener(
    private val fragment: SyncSetupFragment,
    private val url: String,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.showFaqHowDialog(url)
    }
}
