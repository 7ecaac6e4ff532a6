/*
 * Describes which items to pull from a media store: a collection id plus optional text filter,
 * file-name set, album and sort comparator.
 */
package com.brivinor.media

import com.brivinor.albums.model.Album
import java.util.HashSet

class MediaQuery(@JvmField val collectionId: Int) {
    @JvmField
    var filter: String? = null
    @JvmField
    var fileNames: HashSet<String>? = null
    @JvmField
    var album = Album()
    @JvmField
    var sort: Comparator<MediaItem>? = null

    /**
     * Queries match on sort, album, filter and collection id; fileNames is not compared, so
     * queries differing only in their file-name sets count as equal.
     */
    override fun equals(o: Any?): Boolean {
        return (o is MediaQuery
                && (sort == null && o.sort == null || sort == o.sort)
                && album == o.album
                && (filter == null && o.filter == null || filter == o.filter)
                && collectionId == o.collectionId)
    }
}
