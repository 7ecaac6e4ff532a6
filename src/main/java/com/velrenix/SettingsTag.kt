/*
 * Packs a fixed set of app preferences into one compact text string and unpacks them again. The
 * string constructor decodes Base64, un-gzips and reads each field in a fixed order with
 * DataInputStream, and getBase64String writes the same fields in the same order, so the two must
 * always change together. putSettings copies the current values from the settings store into the
 * fields. getTag writes the fields back into that store and reloads the album thumbnail cache. The
 * store is looked up through SettingsTagEntryPoint only when one of those two methods first runs.
 */
package com.velrenix

import android.util.Base64
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.App
import dagger.hilt.android.EntryPointAccessors.fromApplication
import app.storage2.AlbumThumbnailCache
import app.util.closeQuietly
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import java.util.concurrent.ConcurrentHashMap

class SettingsTag {
    /**
     * Lazy, so decoding or encoding a string never touches dependency injection; only getTag and
     * putSettings need the store.
     */
    private val settings: VaultLocation by lazy {
        fromApplication(App.context, SettingsTagEntryPoint::class.java).getSettings()
    }
    /**
     * Stays -1 only when decoding fails before the first field is read, because any decoded value
     * is raised to at least 0.
     */
    var versionId = -1
    var hidePassword = true
    var passwords = ""
    var albumThumbnails = ""
    var showAllItems = true
    var syncRequireWifi = true
    var askPasswordWhenHidingItems = true
    /**
     * Default is 5 * 1000 = 5000; putSettings replaces it with the store's getTimeout() value.
     */
    var timeout = 5 * 1000L
    var useDefaultMediaPlayer = true
    var trashTimeout = -1L

    //slide show
    var randomizeSlideshow = false
    var slideshowDuration = 5

    var trialStartTime = 0L

    /**
     * JvmName is needed because the property's own JVM getter is also named getTrialStartTime, and
     * the two would clash.
     */
    @JvmName("readTrialStartTime")
    fun getTrialStartTime(): Long = trialStartTime

    @JvmName("writeTrialStartTime")
    fun setTrialStartTime(time: Long) {
        trialStartTime = time
    }

    @JvmName("readVersionId")
    fun getVersionId(): Int = versionId


    /**
     * Fields are filled one by one, so a failure part way through keeps the values already read
     * and leaves the rest at their defaults. For example, a payload that ends after
     * useDefaultMediaPlayer throws EOFException on the last readLong, and trashTimeout stays -1.
     */
    constructor(base64String: String) {
        var byteArrayInputStream: ByteArrayInputStream? = null
        var gzipInputStream: GZIPInputStream? = null
        var dataInputStream: DataInputStream? = null
        try {
            val byteArray = Base64.decode(base64String, Base64.NO_WRAP)
            byteArrayInputStream = ByteArrayInputStream(byteArray)
            gzipInputStream = GZIPInputStream(byteArrayInputStream)
            dataInputStream = DataInputStream(gzipInputStream)

            // A negative stored version becomes 0, so -1 can only mean that nothing was read.
            versionId = Math.max(dataInputStream.readInt(), 0)
            hidePassword = dataInputStream.readBoolean()
            // readUTF expects the 2-byte length prefix that writeUTF produces.
            passwords = dataInputStream.readUTF()
            showAllItems = dataInputStream.readBoolean()
            randomizeSlideshow = dataInputStream.readBoolean()
            slideshowDuration = dataInputStream.readInt()
            albumThumbnails = dataInputStream.readUTF()
            trialStartTime = dataInputStream.readLong()
            syncRequireWifi = dataInputStream.readBoolean()
            askPasswordWhenHidingItems = dataInputStream.readBoolean()
            timeout = dataInputStream.readLong()
            useDefaultMediaPlayer = dataInputStream.readBoolean()
            trashTimeout = dataInputStream.readLong()
        } catch (ignore: Exception) {
            // if there's any issue, e.g. corrupted data or invalid format.
        } finally {
            // Closed outermost buffer first; each variable may still be null if construction
            // failed early.
            byteArrayInputStream.closeQuietly()
            gzipInputStream.closeQuietly()
            dataInputStream.closeQuietly()
        }
    }

    /**
     * Compares the same 13 fields that are serialized, so two tags built from equal strings are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is SettingsTag &&
                versionId == other.versionId &&
                hidePassword == other.hidePassword &&
                passwords == other.passwords &&
                showAllItems == other.showAllItems &&
                randomizeSlideshow == other.randomizeSlideshow &&
                slideshowDuration == other.slideshowDuration &&
                albumThumbnails == other.albumThumbnails &&
                trialStartTime == other.trialStartTime &&
                syncRequireWifi == other.syncRequireWifi &&
                askPasswordWhenHidingItems == other.askPasswordWhenHidingItems &&
                timeout == other.timeout &&
                useDefaultMediaPlayer == other.useDefaultMediaPlayer &&
                trashTimeout == other.trashTimeout
    }

    /**
     * Returns null on IOException. This includes the UTFDataFormatException that writeUTF throws
     * when passwords or albumThumbnails encodes to more than 65535 bytes.
     */
    fun getBase64String(): String? {
        var base64String: String? = null
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        var gzipOutputStream: GZIPOutputStream? = null
        var dataOutputStream: DataOutputStream? = null

        try {
            byteArrayOutputStream = ByteArrayOutputStream()
            gzipOutputStream = GZIPOutputStream(byteArrayOutputStream)
            dataOutputStream = DataOutputStream(gzipOutputStream)

            // The write order must match the read order in the string constructor exactly, or
            // every later field is misread.
            dataOutputStream.writeInt(versionId)
            dataOutputStream.writeBoolean(hidePassword)
            dataOutputStream.writeUTF(passwords)
            dataOutputStream.writeBoolean(showAllItems)
            dataOutputStream.writeBoolean(randomizeSlideshow)
            dataOutputStream.writeInt(slideshowDuration)
            dataOutputStream.writeUTF(albumThumbnails)
            dataOutputStream.writeLong(trialStartTime)
            dataOutputStream.writeBoolean(syncRequireWifi)
            dataOutputStream.writeBoolean(askPasswordWhenHidingItems)
            dataOutputStream.writeLong(timeout)
            dataOutputStream.writeBoolean(useDefaultMediaPlayer)
            dataOutputStream.writeLong(trashTimeout)
            dataOutputStream.flush()
            // finish writes the gzip trailer into the byte buffer; without it, toByteArray would
            // hold a truncated stream that GZIPInputStream cannot read to the end.
            gzipOutputStream.finish()

            val byteArray = byteArrayOutputStream.toByteArray()
            base64String = Base64.encodeToString(byteArray, Base64.NO_WRAP)
        } catch (e: IOException) {
            // encoding failed, null is returned
        } finally {
            byteArrayOutputStream.closeQuietly()
            gzipOutputStream.closeQuietly()
            // An IllegalStateException from closing is printed instead of propagated, so a string
            // that is already built is still returned.
            try {
                dataOutputStream.closeQuietly()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        return base64String
    }

    /**
     * Keeps this device's default thumbnail (key -1) and takes every other entry from the incoming
     * map. Example: local {-1: A, 3: B} and incoming {3: C} are saved as {-1: A, 3: C}.
     */
    fun getTag() {
        (settings as AppSettings).let {
            // saveInt and saveLong take the value first and the key second, unlike saveBoolean and
            // saveString.
            it.saveInt(versionId, "synced_settings_version")
            it.saveBoolean("sync_require_wifi", syncRequireWifi)
            val existingAlbumThumbMap =
                AppSettings.deserializeMap(it.readString("album_thumbnails", ""))
            val defaultAlbumThumbId = existingAlbumThumbMap[-1]
            val incomingAlbumThumbMap = AppSettings.deserializeMap(albumThumbnails)
            // If there is no local -1 entry, the incoming map is saved unchanged.
            defaultAlbumThumbId?.let { id ->
                incomingAlbumThumbMap[-1] = id
            }
            it.saveString("album_thumbnails", AppSettings.serializeMap(incomingAlbumThumbMap))
            // reload the cached thumbnails from the updated settings, keeping the active collection
            AlbumThumbnailCache.thumbnailsByCollection = null
            // The active collection id is captured before the reload and restored afterward, so
            // the same collection is loaded again.
            val collectionId = AlbumThumbnailCache.activeCollectionId
            if (AlbumThumbnailCache.thumbnailsByCollection == null) {
                AlbumThumbnailCache.thumbnailsByCollection = AppSettings.deserializeMap(
                    (AlbumThumbnailCache.settings as AppSettings).readString("album_thumbnails", "")
                ) as ConcurrentHashMap<Int?, ConcurrentHashMap<Int?, String?>?>
            }
            AlbumThumbnailCache.activeCollectionId = collectionId
            AlbumThumbnailCache.loadCollection(collectionId)
            it.saveBoolean("hide_pass", hidePassword)
            it.saveString("vaults", passwords)
            it.saveBoolean("show_all_items_album", showAllItems)
            it.saveBoolean("randomize_slideshow", randomizeSlideshow)
            it.saveInt(slideshowDuration, "slideshow_speed")
            it.saveBoolean("ask_pass_hiding_items", askPasswordWhenHidingItems)
            // Stored as a string, while putSettings reads it back through getTimeout().
            it.saveString("timeout", timeout.toString())
            it.saveBoolean("use_default_media_player", useDefaultMediaPlayer)
            it.saveLong(trashTimeout, "trash_timeout")
        }
    }

    /**
     * Fills the fields from the store so that getBase64String can export them. Missing keys fall
     * back to version 0, Wi-Fi not required and slideshow speed 5.
     */
    fun putSettings() {
        (settings as AppSettings).let {
            versionId = it.readInt("synced_settings_version", 0)
            syncRequireWifi = it.readBoolean("sync_require_wifi", false)
            val thumbs = AppSettings.deserializeMap(it.readString("album_thumbnails", ""))
            // Removes the device-local default thumbnail before export; getTag puts the receiving
            // device's own entry back.
            thumbs.remove(-1)
            albumThumbnails = AppSettings.serializeMap(thumbs)
            hidePassword = it.readBoolean("hide_pass", true)
            passwords = it.readString("vaults", "")
            showAllItems = it.showAllItemsAlbum()
            randomizeSlideshow = it.readBoolean("randomize_slideshow", false)
            slideshowDuration = it.readInt("slideshow_speed", 5)
            askPasswordWhenHidingItems = it.shouldAskPassword()
            timeout = it.getTimeout()
            useDefaultMediaPlayer = it.readBoolean("use_default_media_player", true)
            trashTimeout = it.getTrashTimeout()
        }
    }
}
