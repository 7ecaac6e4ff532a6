package app.album.ui

/**
 * How the album grid shows its items. The ordinals are stored in the settings
 * ("gallery_layout_mode") and pick the item view in MediaItemAdapter: LIST shows details rows,
 * GRID plain square tiles, STAGGERED tiles at the image's own aspect ratio and TRASH the trash
 * rows.
 */
enum class LayoutMode {
    LIST,
    GRID,
    STAGGERED,
    TRASH
}
