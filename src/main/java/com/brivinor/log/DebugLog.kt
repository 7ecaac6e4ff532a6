/*
 * Groups debug messages into Tag categories; log takes a tag and a message but discards both.
 */
package com.brivinor.log

object DebugLog {
    enum class Tag {
        SYNC,
        DUP,
        DB,
        VIEW,
        ZOOM,
        BILLING,
        FILE,
        GTM,
        DECODING,
        SCAN,
    }

    @JvmStatic
    fun log(tag: Tag, message: String) {
        // No-op: debug messages are discarded
    }
}
