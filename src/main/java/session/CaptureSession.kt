package session

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

/**
 * The views of one layout variant of the sync setup screen.
 */
class CaptureSession(
    val root: ViewGroup,
    val connectButton: Button,
    val howText: TextView,
    val permissionsText: TextView,
    val skipButton: Button
)
