/*
 * Inflates the album viewer menu and handles only action_select, by starting selection and logging
 * an "edit" event. Returning false for any other item leaves it to other handlers.
 */
package app.album.ui

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.events.AnalyticsEvents
import androidx.core.view.MenuProvider
import com.brivinor.R
import com.brivinor.album.AlbumViewerFragment

class AlbumViewerMenuProvider(private val fragment: AlbumViewerFragment) : MenuProvider {
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == R.id.action_select) {
            fragment.startSelection()
            (fragment.analytics as AnalyticsEvents ).logEvent("edit")
            true
        } else {
            false
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater){
        menuInflater.inflate(R.menu.menu_album_viewer, menu)
    }
}
