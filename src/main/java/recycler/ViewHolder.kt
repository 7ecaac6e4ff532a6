package recycler

typealias ViewHolder = androidx.recyclerview.widget.RecyclerView.ViewHolder
