package app.navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment

object NavigationHelper {
    /**
     * Navigates from the fragment's destination. A second tap that arrives after the first one
     * already left the destination finds no such action there and is ignored.
     */
    @JvmStatic
    fun navigate(fragment: Fragment, directions: NavDirections) {
        val controller = NavHostFragment.findNavController(fragment)
        val destination = controller.currentDestination ?: return
        if (destination.getAction(directions.actionId) != null || controller.graph.getAction(directions.actionId) != null) {
            controller.navigate(directions)
        }
    }
}
