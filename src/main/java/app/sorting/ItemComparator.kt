package app.sorting

import app.media3.FileNode
import app.media3.VaultMediaItem
import com.brivinor.media.NaturalOrderComparator

/**
 * Orders the rows of a folder tree, selected by [kind]: 13 folders and 14 files, both by name in
 * natural order ("img2" before "img10").
 */
class ItemComparator(private val kind: Int) : Comparator<Any?> {

    override fun compare(left: Any?, right: Any?): Int =
        when (kind) {
            13 -> NaturalOrderComparator.compare((left as FileNode).getDisplayName(), (right as FileNode).getDisplayName())
            14 -> NaturalOrderComparator.compare((left as VaultMediaItem).displayName, (right as VaultMediaItem).displayName)
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
}
