package album

import android.text.format.DateFormat
import android.view.View
import com.brivinor.trash.TrashFragment
import me.zhanghai.android.fastscroll.PopupTextProvider
import java.util.Date

/**
 * Popup text of a list's fast scroller; kind 1 serves the trash list and shows the day the item
 * at the position was moved to the trash.
 */
class AlbumItemCallbacks(val kind: Int, val target: Any) : PopupTextProvider {
    override fun getPopupText(view: View, position: Int): CharSequence {
        val fragment = target as TrashFragment
        val item = fragment.getMediaAdapter().getItem(position) ?: return ""
        // Items never trashed carry no deletion time.
        if (item.deletedAt <= 0L) {
            return ""
        }
        return DateFormat.getMediumDateFormat(view.context).format(Date(item.deletedAt))
    }
}
