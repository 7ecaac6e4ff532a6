package app.navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections

fun Fragment.nav(directions: NavDirections) = NavigationHelper.navigate(this, directions)
