package navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import app.navigation.NavigationHelper

/**
 * Navigates from this fragment's destination (see NavigationHelper.navigate).
 */
fun Fragment.navigate(directions: NavDirections) = NavigationHelper.navigate(this, directions)
