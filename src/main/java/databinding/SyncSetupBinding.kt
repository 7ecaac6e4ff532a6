package databinding

import android.widget.FrameLayout
import session.CaptureSession

/**
 * The sync setup screen: its root and the views of both layout variants.
 */
class SyncSetupBinding(
    val root: FrameLayout,
    val linearGroup: CaptureSession,
    val constraintGroup: CaptureSession
)
