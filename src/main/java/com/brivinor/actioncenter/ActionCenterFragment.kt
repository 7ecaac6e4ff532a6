/*
 * Shows the action center as a list that ActionCenterAdapter fills, laid out as a single-column
 * vertical staggered grid. onCreateView inflates the layout and stores its root and RecyclerView
 * in a MultiTypeHolder, and onViewCreated reads that holder back, so it depends on onCreateView
 * having run first. onResume resets the CameraState shared with the host activity.
 */
package com.brivinor.actioncenter

import app.actioncenter.ActionCenterAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brivinor.R
import com.brivinor.di.settings.VaultLocation
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.main.CameraState
import main.CameraStateEvent
import app.multi.MultiTypeHolder
import multi.ViewFinder

@AndroidEntryPoint
class ActionCenterFragment : Fragment() {
    /**
     * Scoped to the activity, so every fragment in that activity reads and writes the same state.
     */
    private val viewModel: CameraState by activityViewModels()

    /**
     * Null until onCreateView assigns it; onViewCreated dereferences it with !!.
     */
    private var binding: MultiTypeHolder? = null

    /**
     * Built once on first use and reused if the view is created again.
     */
    private val adapter: ActionCenterAdapter by lazy {
        ActionCenterAdapter(this)
    }

    @Inject
    lateinit var settingsComponent: VaultLocation

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With a null parent, the layout_ attributes on the XML root are not resolved against the
        // container.
        val view = inflater.inflate(R.layout.fragment_action_center, null, false)
        val recyclerView = ViewFinder.findChildViewById(view, R.id.recycler_view) as RecyclerView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.recycler_view)
            )
        // Throws ClassCastException if the layout's root is not a FrameLayout.
        val layout = view as FrameLayout
        binding = MultiTypeHolder(29, layout, recyclerView)
        return layout
    }

    /**
     * One span in a vertical staggered grid places the items in a single vertical column.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (binding!!.coloredCornersSolid as RecyclerView).layoutManager =
            StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        (binding!!.coloredCornersSolid as RecyclerView).adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        // Runs each time the fragment returns to the foreground, not only on first display.
        viewModel.state.value = CameraStateEvent.Default
    }
}
