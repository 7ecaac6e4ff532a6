package app.album.ui

/**
 * Rebuilds the album's query whenever one of the view model's inputs changes: kind 0 the
 * collection, 1 the album, 2 the sort order and 3 the type filter.
 */
class ViewModelChangeLambda(private val viewModel: AlbumViewerViewModel, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // A null value leaves the previous query in place; only the sort order may be null.
        if (value != null || kind == 2) {
            viewModel.refreshAlbums()
        }
    }
}
