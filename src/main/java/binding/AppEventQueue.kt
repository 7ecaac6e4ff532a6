package binding

import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Views of fragment_dialog_unreachable_vault: the root and its three buttons (ok, unlock, reset).
 */
class AppEventQueue(
    val root: ConstraintLayout,
    val firstButton: Button,
    val secondButton: Button,
    val thirdButton: Button,
)
