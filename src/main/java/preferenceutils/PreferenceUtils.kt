package preferenceutils

import androidx.preference.Preference

/**
 * Takes the preference off the screen; its stored value is kept.
 */
fun Preference.hide() {
    isVisible = false
}
