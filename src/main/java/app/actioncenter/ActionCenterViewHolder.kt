/*
 * Holds a row's binding and the fragment that ActionCenterAdapter assigns as host to each page
 * bound into the row.
 */
package app.actioncenter

import androidx.camera.camera2.internal.t0_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

class ActionCenterViewHolder(
    val binding: t0_2,
    val fragment: Fragment
) : RecyclerView.ViewHolder(binding.q as ConstraintLayout)
