package app.album.ui

/**
 * Looks up one text view of a DetailsMediaItemView's details pane: kind 0 the name, 1 the date
 * and any other the size.
 */
class AppSettings(private val view: DetailsMediaItemView, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> DetailsMediaItemView.findNameView(view)
            1 -> DetailsMediaItemView.findDateView(view)
            else -> DetailsMediaItemView.findSizeView(view)
        }
    }
}
