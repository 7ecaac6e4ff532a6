package app.viewmodel2

import androidx.lifecycle.n0_2

/**
 * Adds no members of its own over its base class.
 */
class AppViewModel : n0_2()
