/*
 * A MenuProvider that adds no items and returns false for every selection, leaving menu handling
 * to other providers.
 */
package app.albums.view

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider

class EmptyMenuProvider : MenuProvider {
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }
}
