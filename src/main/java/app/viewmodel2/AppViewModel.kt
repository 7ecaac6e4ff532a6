/*
 * Empty AndroidX ViewModel subclass with no state or methods.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel as n0_2

class AppViewModel : n0_2()
