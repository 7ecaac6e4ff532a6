package recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over plain view holders.
 */
abstract class ListAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>()
