/*
 * Caches locale-aware date and time formats in shared companion fields. Each is created from the
 * context on its first request. Later calls return that same instance, whatever context they pass.
 */
package com.brivinor.album

import android.content.Context
import java.text.DateFormat

class MediaItemViewTrash {
    companion object {
        private var timeFormat: DateFormat? = null
        private var dateFormat: DateFormat? = null

        fun getDateFormat(context: Context): DateFormat? {
            if (dateFormat == null) {
                dateFormat = android.text.format.DateFormat.getDateFormat(context)
            }
            return dateFormat
        }

        fun getTimeFormat(context: Context): DateFormat? {
            if (timeFormat == null) {
                timeFormat = android.text.format.DateFormat.getTimeFormat(context)
            }
            return timeFormat
        }
    }
}
