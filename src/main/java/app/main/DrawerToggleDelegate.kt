/*
 * Drives the action bar's drawer arrow icon and its accessibility description from drawer events.
 * Slide offsets move the arrow's progress, and open and close snap it to the ends and swap the
 * description. syncState rebuilds both from the drawer's current state.
 * activity.drawerToggleDelegate must be non-null when this is built, because the arrow drawable is
 * made from its themed context.
 */
package app.main

import android.util.Log
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.brivinor.main.MainActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable

class DrawerToggleDelegate(
    private val activity: MainActivity,
    private val drawerLayout: DrawerLayout,
) : DrawerLayout.DrawerListener {
    private val openDrawerDescription = 2132017367
    private val closeDrawerDescription = 2132017366

    private val delegate = activity.drawerToggleDelegate!!
    private val arrowDrawable = DrawerArrowDrawable(delegate.getActionBarThemedContext())
    private var warningShown = false

    init {
        // Result unused; the arrow drawable is set as up indicator instead.
        delegate.getThemeUpIndicator()
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // Clamps the offset to 0..1, so an overshoot of 1.2 sets progress 1.0 and -0.1 sets 0.0.
        setPosition(Math.min(1.0f, Math.max(0.0f, slideOffset)))
    }

    override fun onDrawerOpened(drawerView: View) {
        activity.updateOptionsMenuIcons()

        setPosition(1.0f)

        delegate.setActionBarDescription(closeDrawerDescription)
    }

    override fun onDrawerClosed(view: View) {
        setPosition(0.0f)
        delegate.setActionBarDescription(openDrawerDescription)
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    fun setPosition(position: Float) {
        // Mirroring changes only at the exact ends, so during a slide the arrow keeps the
        // orientation of the end it last reached.
        if (position == 1.0f) {
            arrowDrawable.setVerticalMirror(true)
        } else if (position == 0.0f) {
            arrowDrawable.setVerticalMirror(false)
        }
        arrowDrawable.setProgress(position)
    }

    fun syncState() {
        if (drawerLayout.isDrawerOpen(8388611)) {
            setPosition(1.0f)
        } else {
            setPosition(0.0f)
        }

        val isOpen = drawerLayout.isDrawerOpen(8388611)
        val id = if (isOpen) closeDrawerDescription else openDrawerDescription

        // warningShown limits the log to the first syncState call that finds the navigation icon
        // hidden.
        if (!warningShown && !delegate.isNavigationVisible()) {
            Log.w(
                "ActionBarDrawerToggle",
                "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);",
            )
            warningShown = true
        }

        // The description id matches the drawer's state: an open drawer gets the close text and a
        // closed one the open text.
        delegate.setActionBarUpIndicator(arrowDrawable, id)
    }
}
