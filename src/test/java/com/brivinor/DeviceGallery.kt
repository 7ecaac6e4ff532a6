package com.brivinor

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's media store as the gallery sees it: the image and video tables of the "media"
 * authority, one row per file put on the device's storage with [addPhoto]. Deleting a row deletes
 * its file, and the media scanner's "scan_file" call lists a file, as on a device.
 */
class DeviceGallery : ContentProvider() {

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val video = uri.pathSegments.contains("video")
        val columns = projection ?: arrayOf("_id", "_data", "_size", "date_added", "date_modified", "bucket_id", "width", "height")
        val cursor = MatrixCursor(columns)
        val id = if (uri.pathSegments.last().all { it.isDigit() }) uri.lastPathSegment!!.toLong() else null
        for ((rowId, file) in rows) {
            if (file.name.endsWith(".mp4") != video || (id != null && id != rowId) || !file.exists()) continue
            cursor.addRow(columns.map { column ->
                when (column) {
                    "_id" -> rowId
                    "_data" -> file.absolutePath
                    "_display_name" -> file.name
                    "_size" -> file.length()
                    "date_added", "date_modified" -> file.lastModified() / 1000
                    "bucket_id" -> file.parentFile!!.absolutePath.lowercase().hashCode()
                    "width" -> 64
                    "height" -> 48
                    "orientation", "duration" -> 0
                    "mime_type" -> if (video) "video/mp4" else "image/jpeg"
                    else -> null
                }
            }.toTypedArray())
        }
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val ids = if (selection == null) listOf(ContentUris.parseId(uri)) else Regex("\\d+").findAll(selection).map { it.value.toLong() }.toList()
        val files = ids.mapNotNull { rows.remove(it) }
        files.forEach { it.delete() }
        if (files.isNotEmpty()) changed()
        return files.size
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "scan_file" || arg == null) return null
        val file = File(arg)
        val id = rows.entries.firstOrNull { it.value == file }?.key ?: ((rows.keys.maxOrNull() ?: 0L) + 1).also { rows[it] = file }
        changed()
        return Bundle().apply { putParcelable(android.content.Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id)) }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private val rows = LinkedHashMap<Long, File>()
        private var instance: DeviceGallery? = null

        fun install() {
            rows.clear()
            instance = Robolectric.setupContentProvider(DeviceGallery::class.java, MediaStore.AUTHORITY)
        }

        /** Writes a small JPEG under the device's storage (e.g. "DCIM/Camera/a.jpg") and lists it. */
        fun addPhoto(path: String, color: Int = Color.BLUE): File {
            val file = File(Environment.getExternalStorageDirectory(), path)
            file.parentFile!!.mkdirs()
            val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(color)
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            rows[(rows.keys.maxOrNull() ?: 0L) + 1] = file
            changed()
            return file
        }

        fun files(): Collection<File> = rows.values.filter { it.exists() }

        fun changed() {
            instance?.context?.contentResolver?.notifyChange(MediaStore.Files.getContentUri("external"), null)
            instance?.context?.contentResolver?.notifyChange(MediaStore.Images.Media.getContentUri("external"), null)
            instance?.context?.contentResolver?.notifyChange(MediaStore.Video.Media.getContentUri("external"), null)
        }
    }
}
