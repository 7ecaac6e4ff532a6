package app.pin

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

/**
 * The views of password_recovery_layout: q the root, X the question, Y the answer, Z the save
 * button.
 */
class RecoveryBinding(val q: LinearLayout, val X: EditText, val Y: EditText, val Z: Button, val kind: Int)
