/*
 * Keeps one handle object for as long as this ViewModel lives.
 */
package app.navigation

import androidx.lifecycle.ViewModel

class HandleViewModel(val handle: androidx.lifecycle.f0_2) : ViewModel()
