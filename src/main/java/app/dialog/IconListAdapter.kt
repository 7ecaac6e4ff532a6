/*
 * Adapter that shows each DialogBanner as a white dialog-item text row with its icon on the left,
 * and stores the banner in the row's tag.
 */
package app.dialog

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

class IconListAdapter : BaseAdapter() {
    val items = ArrayList<DialogBanner>()

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * The row id is the banner's count, so two banners with the same count share an id.
     */
    override fun getItemId(position: Int): Long = (getItem(position) as DialogBanner).count.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val banner = getItem(position) as DialogBanner
        // A reused TextView is passed in when there is one; otherwise the dialog item row is inflated.
        val view = (convertView ?: LayoutInflater.from(parent.context).inflate(android.R.layout.select_dialog_item, parent, false)) as TextView
        view.setTextColor(Color.WHITE)
        val bundle = view
        // The tag lets code holding only the row view read its banner back.
        bundle.tag = banner
        bundle.text = banner.text
        bundle.setCompoundDrawablesWithIntrinsicBounds(banner.icon, null, null, null)
        return bundle
    }
}
