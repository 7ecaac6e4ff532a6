/*
 * Collects media statistics and sends them as analytics events, along with a log line. An instance
 * notes its creation time. updateAnalytics is then fed each MediaItem to build per-extension
 * counts, the total size and the item count. reportMediaAnalytics sends those figures under a tag,
 * so it belongs after all items are added. The companion reports one-off figures for a hiding run
 * and a bucketed count of entries in the vault data directory.
 */
package com.brivinor.media

import android.content.Context
import com.android.easytracker.Analytics
import com.brivinor.log.LogFileHelper
import com.brivinor.settings.model.Settings
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

class MediaAnalytics {
    /**
     * Start timestamp for the loading-time event, because reportMediaAnalytics measures elapsed
     * time from construction.
     */
    private val time = System.currentTimeMillis()
    private val fileTypes = HashMap<String?, AtomicInteger>()
    private var fileCount = 0
    private var fileSize: Long = 0

    private fun reportMediaAnalytics(tag: String?) {
        LogFileHelper.addLine(tag + " contains " + fileCount + " items")
        Analytics.trackEvent("Statistics", "list loading time in ms", tag, System.currentTimeMillis() - time)
        Analytics.trackEvent("Statistics", "list item count", tag, fileCount)
        // Shifting right by 20 divides by 1,048,576, giving whole megabytes rounded down;
        // 3,500,000 bytes reports 3.
        Analytics.trackEvent("Statistics", "total list file size MB", tag, (fileSize shr 20).toInt())
        for ((key, value) in fileTypes) {
            Analytics.trackEvent("Statistics", "File Extensions:$tag", key, value.get())
        }
    }

    private fun updateAnalytics(mi: MediaItem) {
        // A null extension is a valid HashMap key, so items without one are counted together under
        // null.
        var integer = fileTypes[mi.extension]
        if (integer == null) {
            integer = AtomicInteger()
            fileTypes[mi.extension] = integer
        }
        integer.incrementAndGet()
        fileSize += mi.size.toLong()
        fileCount++
    }

    companion object {
        @JvmStatic
        fun trackHiding(totalItems: Int, itemsVaulted: Int, failedToCopy: Int, failedToDelete: Int, time: Long) {
            LogFileHelper.addLine("$totalItems attempted. $itemsVaulted vaulted. $failedToCopy failed copy. $failedToDelete failed delete.")
            Analytics.trackEvent("Statistics", "Hiding_files", "File count", totalItems)
            // Dividing by 100 turns milliseconds into deciseconds; 2,345 becomes 23.
            Analytics.trackEvent("Statistics", "Hiding_files", "Deciseconds", time / 100)
            Analytics.trackEvent("Statistics", "Hiding_files", "Failed to copy", failedToCopy)
            Analytics.trackEvent("Statistics", "Hiding_files", "Failed to delete", failedToDelete)
        }

        @JvmStatic
        fun trackVaultSize(context: Context?) {
            val list = Settings.getVaultDataFile(context!!).list()
            // A null listing is counted as zero entries.
            val count = list?.size ?: 0
            // Counts are grouped into fixed ranges for the event label, and the exact count goes
            // in the value; 37 gives "21-50", and 9,000 or more falls to the else branch.
            Analytics.trackEvent("Statistics", "Hidden file count", when {
                count == 0 -> "0"
                count in 1..5 -> "1-5"
                count in 6..10 -> "6-10"
                count in 11..20 -> "11-20"
                count in 21..50 -> "21-50"
                count in 51..100 -> "51-100"
                count in 101..200 -> "101-200"
                count in 201..500 -> "201-500"
                count in 501..1000 -> "501-1000"
                count in 1001..2000 -> "1001-2000"
                count in 2001..5000 -> "2001-5000"
                count in 5001..8999 -> "5001-8999"
                else -> "It's over 9,000!"
            }, count)
        }
    }
}
