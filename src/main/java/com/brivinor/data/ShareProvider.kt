/*
 * Exposes vault media items to other apps through content URIs whose last path segment is the
 * item's media store id, and starts intents that carry those URIs. addSharedItem records an item
 * in sharedItems and builds its URI; getType, query, openFile and openAssetFile look the item up
 * by that segment, so they can answer for an item only after it has been added. For videos and
 * vaulted items, openAssetFile opens the item's file directly when the stream holder's flag is off
 * and the file exists; otherwise it copies the stream into a cache temp file and serves that
 * read-only. insert writes to the database opened in onCreate, while delete and update change
 * nothing.
 */
package com.brivinor.data

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.widget.Toast

import app.base.BaseActivity
import app.dialog.ProgressDialogController

import app.events.AnalyticsEvents
import app.events.EventDispatcher

import fileops.StreamHolder

import app.media3.VaultMediaItem

import app.provider.MediaDatabaseHelper

import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.HideService
import com.brivinor.lightspeed.R

import androidx.appcompat.app.AppCompatActivity as HostActivity

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ShareProvider - ContentProvider for sharing vault files with external apps
 */
class ShareProvider : ContentProvider() {

    /**
     * State here is shared by every provider instance and by the static helpers, so an item added
     * by a helper is visible to the provider callbacks.
     */
    companion object {
        
        // Map to hold shared items temporarily
        val sharedItems = HashMap<String, VaultMediaItem>()
        
        /**
         * Assigned in onCreate and read by insert; it stays null until onCreate has run, so an
         * insert before that throws on the non-null assertion.
         */
        var database: SQLiteDatabase? = null
        
        /**
         * Set as wallpaper or contact photo
         */
        fun setAsWallpaperOrContact(context: Context, mediaItem: VaultMediaItem?, analytics: EventDispatcher) {
            // Runs on a new thread, so the caller returns at once; a null item ends the thread
            // without starting anything or logging.
            Thread {
                if (mediaItem == null) return@Thread
                
                // The URI comes from addSharedItem, and the read grant lets the chosen app open it
                // through this provider.
                val intent = Intent(Intent.ACTION_ATTACH_DATA).apply {
                    setDataAndType(addSharedItem(context, mediaItem), mediaItem.mimeType)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.set_as)))
                
                // Log event
                analytics.logEvent("set_as")
            }.start()
        }
        
        /**
         * Edit image in external app (Aviary editor)
         */
        fun editImage(activity: HostActivity?, mediaItem: VaultMediaItem?, settings: VaultLocation, analytics: EventDispatcher) {
            // A null item returns before any toast, sharing or analytics.
            if (mediaItem == null) return
            
            // The toast is only a notice; editing still goes ahead.
            if (mediaItem.needsEditWarning.value) {
                Toast.makeText(activity, R.string.cannot_edit_vaulted_item, Toast.LENGTH_SHORT).show()
            }
            
            val items = arrayListOf(mediaItem)
            
            // Create share progress
            val progress = ProgressDialogController("preparing...", true)
            progress.scheduleTimeout()
            
            // The activity and settings are cast to BaseActivity and AppSettings, so a caller
            // passing other types gets a ClassCastException here.
            val createdFiles = HideService.shareFiles(items, WeakReference<BaseActivity>(activity as BaseActivity), progress, settings as AppSettings)
            
            // An empty result from shareFiles skips the editor entirely and logs the failure label
            // instead.
            if (createdFiles.isNotEmpty()) {
                val uri = addSharedItem(activity!!, mediaItem)
                // The edited copy goes under .sdata/return inside the vault root, keeping the
                // item's display name.
                val edited = File(settings.vaultRoot, ".sdata")
                    .resolve("return/${mediaItem.displayName}")
                
                edited.parentFile?.mkdirs()
                
                // Avoid overwriting existing non-empty files by numbering the name
                var output = File(edited.path)
                var baseName = edited.name
                val parent = edited.parentFile
                val dot = baseName.lastIndexOf(".")
                val extension: String
                if (dot != -1) {
                    extension = baseName.substring(dot)
                    baseName = baseName.substring(0, dot)
                } else {
                    extension = ""
                }
                var suffix = 0
                while (output.exists() && output.length() != 0L) {
                    suffix++
                    output = File(parent, baseName + suffix + extension)
                }
                
                // Items with collection -1 get request code 2001 and all others 2000, so the
                // activity's result handler can tell the two cases apart.
                val requestCode = if (mediaItem.collection == -1) 2001 else 2000
                
                val intent = Intent("aviary.intent.action.EDIT").apply {
                    type = "image/*"
                }
                
                val pkgAppsList = activity!!.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                
                if (pkgAppsList.isNotEmpty()) {
                    val intentx = Intent("aviary.intent.action.EDIT").apply {
                        setDataAndType(uri, "image/*")
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // createNewFile makes an empty placeholder at the numbered path; an
                        // IOException is only printed and the intent is still sent.
                        try {
                            output.createNewFile()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // The output target is passed as a file URI built from the absolute path,
                        // next to the caller's package name.
                        putExtra("output", Uri.parse("file://${output.absolutePath}"))
                        putExtra("app-id", activity.packageName)
                    }
                    // Started for a result so the host activity receives the outcome under the
                    // request code chosen above.
                    activity.startActivityForResult(intentx, requestCode)
                } else {
                    // Show market link
                    val intentx = Intent(Intent.ACTION_VIEW).apply {
                        // With no handler, the user is sent to a store listing through the market
                        // scheme and told no editor was found.
                        data = Uri.parse("market://details?id=com.aviary.android.feather")
                    }
                    activity.startActivity(intentx)
                    Toast.makeText(activity, R.string.no_image_editor_found, Toast.LENGTH_LONG).show()
                }
                
                // Log event
                analytics.trackEvent("ActionBar", "click", "edit_image")
            } else {
                // Log failure
                analytics.trackEvent("ActionBar", "click", "edit_image_failed")
            }
        }
        
        /**
         * Add a media item to the shared items map with a unique URI
         */
        fun addSharedItem(context: Context, mediaItem: VaultMediaItem): Uri {
            val mediaId = mediaItem.mediaStoreId.toString()
            val uriBuilder = Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getString(R.string.provider_id))
                .path(mediaId)
            
            val uri = uriBuilder.build()
            // The map is written from the helper's background thread and read by provider
            // callbacks, so every access locks on it.
            synchronized(sharedItems) { sharedItems[mediaId] = mediaItem }
            return uri
        }
    }
    
    override fun getType(uri: Uri): String? {
        // The shared uri ends in the item's id, so the type goes by the shared item's name.
        val strUri = synchronized(sharedItems) { sharedItems[uri.lastPathSegment] }?.displayName ?: uri.toString()
        
        // Matching is a case-insensitive suffix test; when several keys could match, iteration
        // order of the keys decides, and no match gives null.
        for (key in Provider.MIME_TYPES.keys) {
            if (strUri.endsWith(key, true)) {
                return Provider.MIME_TYPES[key]
            }
        }
        
        return null
    }
    
    /**
     * Values go straight into the Media table; the method returns null rather than a URI for the
     * new row.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        database!!.insert("Media", null, values)
        return null
    }
    
    override fun onCreate(): Boolean {
        // The helper is built at version 1 and its writable database is kept in the companion for
        // insert.
        val helper = MediaDatabaseHelper(context, null, null, 1)
        database = helper.writableDatabase
        return true
    }
    
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        // A URI without a last segment, or one whose item was never added, yields null.
        val uriStr = uri.lastPathSegment ?: return null
        val mediaItem = synchronized(sharedItems) { sharedItems[uriStr] } ?: return null
        
        // Videos take the stream path whether or not they are vaulted; only non-video items check
        // isInVault below.
        if (mediaItem.isVideo) {
            val size = mediaItem.size
            // IOException is turned into FileNotFoundException, the checked exception the resolver
            // reports to the caller.
            val `is` = try {
                StreamHolder.getInputStreamHolder(mediaItem)
            } catch (e: IOException) {
                throw FileNotFoundException("Failed to stream video file: ${e.message}")
            }
            
            try {
                // With the holder's flag off and an existing file, the file itself is served and
                // the stream is not copied.
                if (!`is`.isDirect) {
                    val file = mediaItem.file
                    if (file != null && file.exists()) {
                        val pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                        // The descriptor spans from offset 0 for the item's recorded size.
                        return AssetFileDescriptor(pfd, 0, size)
                    }
                }
                
                // A null context passes a null directory, which makes createTempFile use the
                // system temp directory.
                val tempFile = File.createTempFile("vaulty_video_", ".tmp", context?.cacheDir)
                FileOutputStream(tempFile).use { fos ->
                    `is`.copyTo(fos)
                }
                
                val pfd = ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY)
                CoroutineScope(Dispatchers.IO).launch {
                    // Clean up the temporary copy; the open descriptor stays readable
                    tempFile.delete()
                }
                return AssetFileDescriptor(pfd, 0, size)
                
            } catch (e: IOException) {
                throw FileNotFoundException("Failed to stream video file: ${e.message}")
            } finally {
                // Runs on every exit, including the early return of the direct file descriptor, so
                // the stream is always closed here.
                `is`.close()
            }
        }
        
        // Non-video items outside the vault fall back to the default ContentProvider behaviour,
        // which goes through openFile.
        if (!mediaItem.isInVault) {
            return super.openAssetFile(uri, mode)
        }
        
        // Same steps as the video branch above, with its own temp-file prefix and error message.
        val size = mediaItem.size
        val `is` = try {
            StreamHolder.getInputStreamHolder(mediaItem)
        } catch (e: IOException) {
            throw FileNotFoundException("Failed to stream vaulted file: ${e.message}")
        }
        
        try {
            if (!`is`.isDirect) {
                val file = mediaItem.file
                if (file != null && file.exists()) {
                    val pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                    return AssetFileDescriptor(pfd, 0, size)
                }
            }
            
            val tempFile = File.createTempFile("vaulty_file_", ".tmp", context?.cacheDir)
            FileOutputStream(tempFile).use { fos ->
                `is`.copyTo(fos)
            }
            
            val pfd = ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY)
            CoroutineScope(Dispatchers.IO).launch {
                // Clean up the temporary copy; the open descriptor stays readable
                tempFile.delete()
            }
            return AssetFileDescriptor(pfd, 0, size)
            
        } catch (e: IOException) {
            throw FileNotFoundException("Failed to stream vaulted file: ${e.message}")
        } finally {
            `is`.close()
        }
    }
    
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val uriStr = uri.lastPathSegment ?: return null
        val mediaItem = synchronized(sharedItems) { sharedItems[uriStr] } ?: return null
        
        val file = mediaItem.file
        // The mode argument is ignored; every descriptor is opened read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }
    
    /**
     * Returns a single-row cursor for an added item and null otherwise; selection, its arguments
     * and sort order are ignored.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val uriStr = uri.lastPathSegment ?: return null
        val mediaItem = synchronized(sharedItems) { sharedItems[uriStr] } ?: return null
        
        // A null projection gets this fixed image column set, which omits orientation, resolution
        // and duration.
        val columns = projection ?: arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
        )
        
        val cursor = MatrixCursor(columns)
        val row = cursor.newRow()
        
        // Values are added in projection order, one per column, and unknown columns get null so
        // the row stays aligned.
        for (column in columns) {
            when (column) {
                MediaStore.Images.Media._ID -> row.add(mediaItem.mediaStoreId)
                MediaStore.Images.Media.DATA -> row.add(mediaItem.file?.absolutePath ?: "")
                MediaStore.Images.Media.TITLE -> row.add(mediaItem.displayName)
                MediaStore.Images.Media.MIME_TYPE -> row.add(mediaItem.mimeType)
                MediaStore.Images.Media.SIZE -> row.add(mediaItem.size)
                MediaStore.Images.Media.DISPLAY_NAME -> row.add(mediaItem.displayName)
                // Reported as the time of the query in seconds, not a stored value.
                MediaStore.Images.Media.DATE_ADDED -> row.add(System.currentTimeMillis() / 1000)
                // Milliseconds are turned into seconds, e.g. 5999 ms becomes 5; a missing file
                // uses the current time.
                MediaStore.Images.Media.DATE_MODIFIED -> row.add((mediaItem.file?.lastModified() ?: System.currentTimeMillis()) / 1000)
                // A width or height of zero or less is reported as 0.
                MediaStore.Images.Media.WIDTH -> row.add(mediaItem.width.takeIf { it > 0 } ?: 0)
                MediaStore.Images.Media.HEIGHT -> row.add(mediaItem.height.takeIf { it > 0 } ?: 0)
                MediaStore.Images.Media.ORIENTATION -> if (mediaItem.isImage) row.add(mediaItem.orientation) else row.add(null)
                // Written as width x height, e.g. 1920x1080; non-videos get null.
                MediaStore.Video.Media.RESOLUTION -> if (mediaItem.isVideo) row.add("${mediaItem.width}x${mediaItem.height}") else row.add(null)
                // Videos always report a duration of 0.
                MediaStore.Video.Media.DURATION -> if (mediaItem.isVideo) row.add(0L) else row.add(null)
                else -> row.add(null)
            }
        }
        
        // Positions the cursor on its only row before it is handed back.
        cursor.moveToFirst()
        return cursor
    }
    
    /**
     * Nothing is deleted; zero rows are reported.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
    
    /**
     * Nothing is updated; zero rows are reported.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}

/**
 * Throws ClassCastException when the dispatcher is not an AnalyticsEvents.
 */
private fun EventDispatcher.logEvent(name: String) = (this as AnalyticsEvents).logEvent(name)

/**
 * Forwards to the static dispatchEvent with this dispatcher as the target.
 */
private fun EventDispatcher.trackEvent(category: String, action: String?, label: String?) =
    EventDispatcher.dispatchEvent(this, category, action, label)

private val AppSettings.vaultRoot
    get() = getVaultRoot()

/**
 * The open paths serve the item's file directly only when this flag is false.
 */
private val StreamHolder.isDirect
    get() = flag
