/*
 * Keeps the action-center menu item in step with the visible pages of the current vault. On each
 * data-set change it finds the page whose level comes first in LogLevel's declaration order. If
 * there is no such page it hides the item; otherwise it shows the item with an icon chosen for
 * that level.
 */
package app.albums.view

import android.database.DataSetObserver
import android.view.MenuItem
import app.actioncenter.BasePage
import app.actioncenter.LogLevel
import app.actioncenter.PageRegistry
import com.brivinor.albums.AlbumsFragment
import com.brivinor.di.settings.AppSettings

class AlbumsMenuObserver(private val fragment: AlbumsFragment, private val menuItem: MenuItem?) : DataSetObserver() {
    override fun onChanged() {
        val page: BasePage? = PageRegistry.listVisible((fragment.settings as AppSettings).vaultId).minByOrNull { it.getLevel().ordinal }
        // A null menu item makes the whole update a no-op.
        if (menuItem != null) {
            menuItem.setVisible(true)
            val logLevel: LogLevel? = page?.getLevel()
            when (logLevel) {
                null -> {
                    menuItem.setVisible(false)
                }
                LogLevel.NOTICE -> {
                    menuItem.setIcon(2131231070)
                }
                LogLevel.WARNING -> {
                    menuItem.setIcon(2131231072)
                }
                LogLevel.ERROR -> {
                    menuItem.setIcon(2131231071)
                }
                LogLevel.INFO -> {
                    menuItem.setIcon(2131231069)
                }
            }
        }
    }
}
