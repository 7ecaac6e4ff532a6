package app.media3

import app.storage2.StorageVolumeInfo

class MediaQuery {
    @JvmField
    var sortOrder: Comparator<in VaultMediaItem>? = null
    @JvmField
    var fileNames: HashSet<String>? = null
    @JvmField
    var sortState: StorageVolumeInfo = StorageVolumeInfo()
    @JvmField
    var type: MediaType = MediaType.MEDIA
    /**
     * false (the default here and for hidden) selects only untrashed or unhidden items; null
     * selects both.
     */
    @JvmField
    var trashed: Boolean? = false

    @JvmField
    val ranges: Array<IntRange>
    @JvmField
    var hidden: Boolean? = false

    constructor(ranges: Array<IntRange>) {
        this.ranges = ranges
    }

    /**
     * Int.MAX_VALUE means every id from 0 upward; any other value selects exactly that id.
     */
    constructor(i: Int) : this(
        if (i == Int.MAX_VALUE) {
            arrayOf(IntRange(0, Int.MAX_VALUE))
        } else {
            arrayOf(IntRange(i, i))
        }
    )

    /**
     * Compares sortOrder with equals, ranges by content, and sortState, type, trashed and hidden;
     * fileNames does not take part.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MediaQuery) {
            val sameOrder: Boolean = if (sortOrder == null) {
                other.sortOrder == null
            } else {
                sortOrder == other.sortOrder
            }
            val sameState: Boolean = sortState == other.sortState
            val sameType: Boolean = type == other.type
            val sameRanges: Boolean = ranges.contentEquals(other.ranges)
            val sameTrashed: Boolean = trashed == other.trashed
            val sameHidden: Boolean = hidden == other.hidden
            if (sameOrder && sameState && sameType && sameRanges && sameTrashed && sameHidden) {
                return true
            }
        }

        return false
    }

    companion object {
        /**
         * Every item of every collection (the gallery -1 included), in the trash or not, but no
         * missing one.
         */
        @JvmField
        val PRESET_GET_ALL_NON_MISSING: MediaQuery = MediaQuery(arrayOf(IntRange(-1, Int.MAX_VALUE))).also {
            it.type = MediaType.ALL
            it.trashed = null
            it.hidden = false
        }

        /**
         * Every item of the vault's collections (0 and up), in the trash or not, missing or not.
         */
        @JvmField
        val PRESET_GET_ALL: MediaQuery = MediaQuery(Int.MAX_VALUE).also {
            it.type = MediaType.ALL
            it.trashed = null
            it.hidden = null
        }
    }
}
