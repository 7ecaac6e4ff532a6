/*
 * Wraps the Google Drive v3 client for vault sync: it signs in with a chosen account, lists,
 * uploads, downloads, updates, trashes and deletes vault data files, and finds or creates the
 * Vaulty folder inside an appdata folder. The Drive service and the cached vault folder live in
 * the companion object, so every instance in the process shares them. A service must be built, by
 * init or login, before any member that dereferences it. Most requests go through executeRequest,
 * which retries throttled and server-side failures with a doubling delay and turns other failures
 * into SyncError with a message for the user. Overloads accept either the DriveFile form or the
 * RemoteFile and LocalFile forms.
 */
package com.velrenix.drive

import app.fileops.DocumentFileWrapper2
import app.fileops.FileUtils
import app.media3.EncodedMediaTag
import app.media3.VaultMediaItem
import com.velrenix.Connectivity
import com.velrenix.LocalFile
import com.velrenix.RemoteFile
import com.velrenix.SyncError
import com.google.android.gms.auth.GoogleAuthException
import com.google.api.client.googleapis.batch.BatchRequest
import com.google.api.client.googleapis.extensions.android.gms.auth.standin.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.AbstractInputStreamContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.DateTime
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveRequest
import com.google.api.services.drive.standin.DriveServer
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.lightspeed.App
import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import dagger.hilt.android.EntryPointAccessors
import crashreport.ErrorReporter
import app.util.closeQuietly
import androidx.appcompat.app.AppCompatActivity
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

class DriveHelper(context: Context, account: Account?) {
    /**
     * Resolved lazily through the Hilt entry point on the application context, not the
     * constructor's context, so the lookup happens on first use; driveRootUrl casts it to
     * AppSettings.
     */
    private val settings: VaultLocation by lazy {
        EntryPointAccessors.fromApplication(App.context, DriveHelperEntryPoint::class.java).settings
    }
    /**
     * Resolved by the same lazy entry-point lookup; its cachedAccount is cleared whenever Drive
     * reports that access has expired.
     */
    private val driveAccountManager: DriveAccountManager by lazy {
        EntryPointAccessors.fromApplication(App.context, DriveHelperEntryPoint::class.java).driveAccountManager
    }

    /**
     * The Drive server's root URL, read from the "drive_root_url" setting; Drive's own address
     * when none is set, and the Drive stand-in of this process for "loopback".
     */
    private val driveRootUrl: String
        get() = DriveServer.rootUrlFor((settings as AppSettings).readString("drive_root_url", Drive.DEFAULT_ROOT_URL))

    @Volatile
    private var mLoggedIn: Int = 2
    /**
     * Replaced on every login and on each attempt inside getDriveService, so it holds the
     * credential built last.
     */
    private var credential: GoogleAccountCredential

    /**
     * With an account, the shared service is built at once, which fetches a token and so blocks
     * the calling thread; with no account, only the credential is prepared.
     */
    init {
        credential = getGoogleAccountCredential(context)
        if (!"".equals(account) && account != null) {
            credential.setSelectedAccount(account)
            // service is the companion's field, so a service built here is shared by every
            // DriveHelper in the process, and getDriveService returns an existing one unchanged.
            service = getDriveService(account, context)
            mLoggedIn = 1
        } else {
            mLoggedIn = 0
        }
    }

    /**
     * Creates a folder and returns Drive's record of it. With a null parent no parents are set,
     * and Drive places the folder in the user's root. A null result from executeRequest becomes a
     * SyncError.
     */
    private fun addFolder(name: String, parent: File?): File {
        val fileMetadata: File = File()
        fileMetadata.name = name
        fileMetadata.mimeType = "application/vnd.google-apps.folder"
        if (parent != null) fileMetadata.parents = listOf(parent.id)

        val request = service!!.files().create(fileMetadata)
        val file: File? = executeRequest(
            request,
            false
        )

        if (file != null) {
            return file
        } else {
            throw SyncError("failed to add $name folder to drive")
        }
    }

    /**
     * Attaches the caught exception to the SyncError as suppressed and returns that same
     * SyncError, so callers can write throw addSuppressed(e, ...) and keep the cause.
     */
    private fun addSuppressed(e: java.lang.Exception, syncError: SyncError): SyncError {
        syncError.addSuppressed(e)
        return syncError
    }

    /**
     * Downloads into a temp file named after outputFile under filesDir/downloading, opens it as a
     * VaultMediaItem and copies its storage to outputFile. Each pass of the loop is one attempt.
     * Rate-limit errors sleep before the next pass, other Drive and I/O errors retry at once, and
     * a SyncError is thrown once retryCount is used up.
     */
    private fun downloadFromDrive(
        outputFile: java.io.File,
        driveFile: File,
        service: Drive
    ): DocumentFileWrapper2 {
        var retryCount = 3
        // Doubled before each sleep, so throttled attempts wait 500 ms, then 1000 ms, and so on up
        // to a cap of 30 s.
        var retryDelay = 250L
        while (true) {
            // Post-decrement: the test sees the old value, so attempts continue while that value
            // was above zero.
            if (retryCount-- <= 0) {
                throw SyncError("Failed to download ${driveFile.name} after 4 attempts")
            }
            var outputStream: FileOutputStream? = null
            try {
                val tempName = outputFile.name
                val downloadFolder = java.io.File(App.context.filesDir, "downloading")
                downloadFolder.mkdirs()
                // The temp file is reused by name, so a later download of the same name overwrites
                // it; opening a FileOutputStream truncates any earlier content.
                val tempFile = java.io.File(downloadFolder, tempName)
                outputStream = java.io.FileOutputStream(tempFile)
                // do the download
                service.files()[driveFile.id].executeMediaAndDownloadTo(outputStream)
                // read the downloaded file
                val mediaItem = try {
                    // Opening the temp file may throw IOException. Only the exact message "file
                    // corrupt" is reported and gets its own user message; any other IOException
                    // becomes a generic SyncError.
                    VaultMediaItem(tempFile, null)
                } catch (e: IOException) {
                    if (e.message == "file corrupt") {
                        ErrorReporter.getInstance().recordException(
                            RuntimeException(
                                "Corrupt file detected: ${driveFile.name}",
                                e
                            )
                        )
                        throw SyncError("File ${driveFile.name} appears corrupted and cannot be downloaded. Please check this file in your Google Drive.")
                    }
                    e.printStackTrace()
                    throw SyncError("Failed to process downloaded file: ${e.message}")
                }
                // copy the file
                return FileUtils.copyToNewFile(
                    mediaItem.getStorage(),
                    outputFile, true, !mediaItem.isVideo, null, null, true
                )
            } catch (e: com.google.api.client.googleapis.json.GoogleJsonResponseException) {
                // Handle rate limit specifically
                if (e.statusCode == 403 &&
                    e.details?.errors?.getOrNull(0)?.reason in listOf(
                        "userRateLimitExceeded",
                        "rateLimitExceeded"
                    )
                ) {
                    retryDelay = (retryDelay * 2).coerceAtMost(30000L)
                    Thread.sleep(retryDelay)
                } else {
                    // Other Drive errors are reported and the loop tries again.
                    // GoogleJsonResponseException is an IOException, so its catch must stay ahead
                    // of the IOException catches below.
                    ErrorReporter.getInstance().recordException(e)
                }
            } catch (e: java.io.FileNotFoundException) {
                e.printStackTrace()
            } catch (e: java.io.IOException) {
                e.printStackTrace()
            } finally {
                // Runs after every attempt, including the successful return, so each pass closes
                // its stream before the next one opens another.
                outputStream.closeQuietly()
            }
        }
    }

    /**
     * Lists vault data files (MIMETYPE_VDATA), following nextPageToken until Drive returns no more
     * pages. The query has no trashed filter, so trashed files are listed too. A plausible
     * updatedSince narrows the query to files modified after it, while zero, negative or
     * out-of-range values fall back to the full listing.
     */
    private fun getDriveFiles(updatedSince: Long): ArrayList<File> {
        val files = ArrayList<com.google.api.services.drive.model.File>()
        try {
            val request = getFilesListRequest()
            // Example: an in-range updatedSince gives mimeType='application/vnd.vaulty.vdata' and
            // modifiedTime>'<time>', where DateTime renders the millisecond value as RFC 3339
            // text.
            val query = if (updatedSince > 0) {
                try {
                    // Validate timestamp before using it
                    val now = System.currentTimeMillis()
                    // Anything more than a day ahead of this device's clock is reported, and the
                    // full listing is used instead.
                    val oneDayFromNow = now + java.util.concurrent.TimeUnit.DAYS.toMillis(1)

                    if (updatedSince > oneDayFromNow) {
                        ErrorReporter.getInstance().recordException(
                            IllegalArgumentException("Future sync timestamp: $updatedSince")
                        )
                        // Fall back to full sync
                        "mimeType='application/vnd.vaulty.vdata'"
                    } else if (updatedSince < 946684800000L) { // Jan 1, 2000
                        // Timestamp too old, do full sync
                        "mimeType='application/vnd.vaulty.vdata'"
                    } else if (updatedSince > 4102444800000L) { // Year 2100
                        // Unrealistic timestamp
                        ErrorReporter.getInstance().recordException(
                            IllegalArgumentException("Far future sync timestamp: $updatedSince")
                        )
                        // Fall back to full sync
                        "mimeType='application/vnd.vaulty.vdata'"
                    } else {
                        // Valid timestamp, use it for optimization
                        "mimeType='application/vnd.vaulty.vdata' and modifiedTime>'${com.google.api.client.util.DateTime(updatedSince).toStringRfc3339()}'"
                    }
                } catch (e: IllegalArgumentException) {
                    ErrorReporter.getInstance().recordException(
                        IllegalArgumentException("Invalid sync timestamp: $updatedSince", e)
                    )
                    // Fall back to full sync
                    "mimeType='application/vnd.vaulty.vdata'"
                }
            } else {
                "mimeType='application/vnd.vaulty.vdata'"
            }

            request.q = query
            // nextPageToken must be in the field mask. Without it, the response never carries a
            // token and the loop below stops after the first page.
            request.fields =
                "files(description,size,id,modifiedTime,name,trashed,parents),nextPageToken"
            request.pageSize = 1000

            // Each pass reuses the same request with the token from the previous response. A null
            // result ends the listing with a SyncError instead of returning a partial list.
            do {
                val fileList = executeRequest(
                    request, false
                ) ?: throw SyncError("Unable to connect to Google Drive. Please check your internet connection and try again.")

                files.addAll(fileList.files)
                request.pageToken = fileList.nextPageToken
            } while (request.pageToken?.isNotEmpty() == true)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            throw e
        }
        return files
    }

    /**
     * Returns the shared service if one exists. Otherwise it builds a credential for the account,
     * fetches a token and builds the Drive client against driveRootUrl. The do-while makes up to
     * six attempts, the first plus five while retryCount counts down, with no pause between them,
     * and returns null if every attempt fails.
     */
    private fun getDriveService(account: Account, context: Context): Drive? {
        if (service == null) {
            var retryCount = 5

            do {
                try {
                    credential = getGoogleAccountCredential(context)
                    credential.setSelectedAccount(account)
                    // Called only for its effect: if it throws, service is not assigned and the
                    // loop tries again.
                    credential.getToken()
                    service = Drive.Builder(
                        NetHttpTransport(),
                        GsonFactory.getDefaultInstance(),
                        credential
                    )
                        .setRootUrl(driveRootUrl)
                        .build()
                } catch (e: GoogleAuthException) {
                    android.util.Log.e("Drive", "Failed to get token")
                    e.printStackTrace()
                } catch (e: java.io.IOException) {
                    e.printStackTrace()
                } catch (e: java.lang.IllegalArgumentException) {
                    e.printStackTrace()
                }
                if (service != null) break
            } while (retryCount-- > 0)
        }
        return service
    }

    /**
     * Builds a fresh list request on the shared service. An I/O failure while building it is
     * retried up to five times, one second apart. An expired grant clears the cached account and
     * throws. A null service shows up as the NullPointerException from service!! and is reported
     * as not initialized.
     */
    private fun getFilesListRequest(): Drive.Files.List {
        var executeTries = 0
        while (executeTries < 5) {
            try {
                return service!!.files().list()
            } catch (e: UserRecoverableAuthIOException) {
                driveAccountManager.cachedAccount = null
                throw addSuppressed(e, SyncError("Google Drive access expired. Please sign in again in Settings > Online Backup."))
            } catch (e: java.io.IOException) {
                executeTries++
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            } catch (e: NullPointerException) {
                ErrorReporter.getInstance().recordException(e)
                throw addSuppressed(e, SyncError("Drive service not initialized"))
            }
        }
        throw SyncError("Failed initalize files list command")
    }


    /**
     * Finds non-trashed folders with exactly this name, inside parentId when one is given ("root"
     * is Drive's alias for the root folder). Returns them, or null when there are none. Only the
     * first page, of up to 1000, is read.
     */
    private fun getFolderByName(name: String, parentId: String?): List<File>? {
        val listOfFolders: FileList
        val request = getFilesListRequest()
        val query = "name='$name' and mimeType='application/vnd.google-apps.folder' and trashed=false"
        request.fields = "files(name,createdTime,id,description,isAppAuthorized)"
        request.q = "$query${parentId?.let { " and '$it' in parents" } ?: ""}"
        request.pageSize = 1000
        listOfFolders = executeRequest(request, false)!!
        if (listOfFolders.files.size > 0) {
            return listOfFolders.files
        }
        return null
    }


    /**
     * Lists the non-trashed children of any of the given folders in one query, first page only.
     * For ids A and B the query is trashed=false and ('A' in parents or 'B' in parents).
     * vaultFolder passes the non-empty list that getFolderByName returned.
     */
    private fun listFilesInFolders(parents: List<File>): List<File>? {
        val listOfFolders: FileList
        val request = getFilesListRequest()
        var query = "trashed=false and ("
        val parentsSize = parents.size
        for (i in 0 until parentsSize) {
            query += "${if (i == 0) "'" else " or '"}${parents[i].id}' in parents"
        }
        query = "$query)"
        request.fields =
            "files(name,createdTime,id,description,mimeType,parents,isAppAuthorized)"
        request.q = query
        request.pageSize = 1000

        listOfFolders = executeRequest(request, false)!!
        if (listOfFolders.files.size > 0) {
            return listOfFolders.files
        }
        return null
    }

    /**
     * Uploads a VaultMediaItem as a vault data file under parentId, with the encoded media tag as
     * its description. Small files go as one direct upload and large ones in chunks.
     * executeRequest is told to rethrow IOException, so a stream that ends early can be retried
     * once below as a direct upload.
     */
    private fun saveFileToDrive(
        inputFile: VaultMediaItem,
        parentId: String
    ): File? {
        val vaultContent = VaultContent(
            MIMETYPE_VDATA,
            inputFile.file
        )
        val fileMetadata = File().apply {
            name = inputFile.file!!.name
            mimeType = MIMETYPE_VDATA
        }
        // Used only to pick the upload mode below; a video counts 8 bytes more than its file
        // length.
        val fileSize = inputFile.file!!.length() + (inputFile.isVideo.let { if (it) 8 else 0 })
        fileMetadata.parents = listOf(parentId)
        fileMetadata.description = EncodedMediaTag(inputFile).encode()

        return try {
            val request =
                service!!.files()
                    .create(fileMetadata, vaultContent)

            // upload strategy
            val chunkSize = when {
                // Example: on a fast link chunkSize is 25 MB, so a 30 MB file (under 50 MB) goes
                // direct. On a slower link chunkSize is 10 MB, and the same file goes up in three
                // 10 MB chunks.
                Connectivity.isConnectedFast(App.context) -> 1024 * 1024 * 25 // 25MB
                else -> 1024 * 1024 * 10 // 10MB
            }

            if (fileSize < chunkSize * 2) {
                request.mediaHttpUploader.isDirectUploadEnabled = true
            } else {
                request.mediaHttpUploader.chunkSize = chunkSize
            }

            executeRequest(request, true)
        } catch (e: IOException) {
            // retry once as a direct upload when the stream ended early
            e.printStackTrace()

            // Only this exact message earns the retry. The request is rebuilt as a direct upload,
            // and this time executeRequest turns any IOException into SyncError. Other
            // IOExceptions propagate to the caller.
            if (e.message == "unexpected end of stream") {
                val request =
                    service!!.files()
                        .create(fileMetadata, vaultContent)

                request.mediaHttpUploader.isDirectUploadEnabled = true
                executeRequest(request, false)
            } else {
                throw e
            }
        } catch (e: IllegalArgumentException) {
            // Can come from the first executeRequest, which rethrows IllegalArgumentException
            // because throwIOExceptions is true; it is reported and wrapped.
            ErrorReporter.getInstance().recordException(e)
            throw SyncError("Invalid file upload request: ${e.message}")
        }
    }

    /**
     * Moves the file to Drive's trash through an update that sets trashed=true. delete below, by
     * contrast, removes a file permanently.
     */
    private fun trashFile(file: File): File? {
        return executeRequest(
            getTrashRequest(file),
            false
        )
    }

    /**
     * The response has no body, so the result is discarded; failures reach the caller as SyncError
     * from executeRequest.
     */
    fun delete(file: File) {
        val request = service!!.files().delete(file.id)
        executeRequest(
            request,
            false
        )
    }

    /**
     * Needs the shared service to be built, since service!! throws otherwise.
     */
    fun download(
        remoteFile: DriveFile,
        file: java.io.File
    ): DocumentFileWrapper2 {
        val driveFile = remoteFile.driveFile
        return downloadFromDrive(
            file,
            driveFile,
            service!!
        )
    }

    /**
     * Executes a Drive request, retrying on rate limits and server errors.
     */
    fun <K> executeRequest(
        request: DriveRequest<K>,
        throwIOExceptions: Boolean = false
    ): K? {
        // Runs the request until it succeeds or a failure is classified. remainingTries limits
        // throttled retries, and rateLimitRetries counts throttled responses against maxRetries.
        // retryDelay doubles before every sleep (200 ms, 400 ms, 800 ms, and so on up to 30 s) and
        // is shared by throttling and server-error waits.
        var remainingTries = 5
        var rateLimitRetries = 0
        var retryDelay = 100L // Start with 100ms delay
        val maxRetries = 10

        while (true) {
            try {
                // UserRecoverableAuthIOException and GoogleJsonResponseException both extend
                // IOException, so their catches must come first; otherwise they would be handled
                // as network errors.
                return request.execute()
            } catch (e: UserRecoverableAuthIOException) {
                driveAccountManager.cachedAccount = null
                throw addSuppressed(e, SyncError("Google Drive access expired. Please sign in again in Settings > Online Backup."))
            } catch (e: GoogleJsonResponseException) {
                // Handle specific Google API errors
                when (e.statusCode) {
                    403 -> {
                        // Drive gives the kind of 403 in the first error's reason. Only the two
                        // throttling reasons are retried; every other reason ends the call with a
                        // SyncError.
                        when (e.details?.errors?.getOrNull(0)?.reason) {
                            "userRateLimitExceeded", "rateLimitExceeded" -> {
                                // Rate limit exceeded - wait and retry with exponential backoff
                                rateLimitRetries++
                                if (rateLimitRetries > maxRetries) {
                                    throw SyncError("Google Drive API limit reached. This happens when many requests are made quickly. Sync will resume automatically in a few minutes.")
                                }
                                retryDelay = (retryDelay * 2).coerceAtMost(30000L) // Max 30 seconds
                                Thread.sleep(retryDelay)
                            }
                            "storageQuotaExceeded" -> {
                                throw SyncError("Google Drive storage is full. Please free up space or upgrade your Google Drive plan.")
                            }
                            "accessNotConfigured" -> {
                                throw SyncError("Google Drive API not enabled")
                            }
                            "forbidden" -> {
                                throw SyncError("Google Drive access forbidden - check permissions")
                            }
                            else -> {
                                ErrorReporter.getInstance().recordException(e)
                                throw SyncError("Google Drive API error: ${e.details?.errors?.getOrNull(0)?.reason ?: "unknown"}")
                            }
                        }
                    }
                    400 -> {
                        when (e.details?.errors?.getOrNull(0)?.reason) {
                            "invalid" -> {
                                // For an invalid list request, the query string itself is reported
                                // instead of the response exception.
                                if (request is Drive.Files.List) {
                                    ErrorReporter.getInstance().recordException(
                                        IllegalArgumentException("query is invalid: ${request.q}")
                                    )
                                    throw SyncError("Invalid Google Drive query")
                                } else {
                                    ErrorReporter.getInstance().recordException(e)
                                    throw SyncError("Google Drive request error")
                                }
                            }
                            else -> {
                                ErrorReporter.getInstance().recordException(e)
                                throw SyncError("Google Drive request error")
                            }
                        }
                    }
                    401 -> {
                        // Authentication error
                        driveAccountManager.cachedAccount = null
                        throw SyncError("Google Drive access expired. Please sign in again in Settings > Online Backup.")
                    }
                    429 -> {
                        // Too many requests - rate limit
                        rateLimitRetries++
                        if (rateLimitRetries > maxRetries) {
                            throw SyncError("Google Drive API limit reached. This happens when many requests are made quickly. Sync will resume automatically in a few minutes.")
                        }
                        retryDelay = (retryDelay * 2).coerceAtMost(30000L)
                        Thread.sleep(retryDelay)
                    }
                    else -> {
                        // A 4xx code not handled above is reported and fails. For 500 and above,
                        // the loop waits with the doubled delay and raises remainingTries here, so
                        // the check below leaves the count where it was.
                        if (e.statusCode < 500) {
                            // Other HTTP errors
                            ErrorReporter.getInstance().recordException(e)
                            throw SyncError("Google Drive connection error: ${e.statusCode}")
                        }
                        // Server errors - retry with backoff without using up a try
                        retryDelay = (retryDelay * 2).coerceAtMost(30000L)
                        Thread.sleep(retryDelay)
                        remainingTries++
                    }
                }
                // Reached only after a throttled or server-error response. Each throttled response
                // uses one try: starting from 5, the sixth throttled response throws, with the
                // Drive exception attached.
                if (remainingTries-- <= 0) {
                    throw addSuppressed(e, SyncError("Failed to execute request"))
                }
            } catch (e: IOException) {
                // saveFileToDrive passes true to get the raw IOException back for its own retry.
                // Otherwise the message picks the SyncError text, with "timeout" checked before
                // "network".
                if (throwIOExceptions) {
                    throw e
                }

                // Check for common network issues
                when {
                    e.message?.contains("timeout", ignoreCase = true) == true -> {
                        throw SyncError("Network timeout - check your internet connection")
                    }
                    e.message?.contains("network", ignoreCase = true) == true -> {
                        throw SyncError("Network error - check your internet connection")
                    }
                    else -> {
                        throw SyncError("Connection error: ${e.message}")
                    }
                }
            } catch (e: IllegalArgumentException) {
                // The same flag also lets IllegalArgumentException through unchanged.
                if (throwIOExceptions) {
                    throw e
                }

                ErrorReporter.getInstance().recordException(e)
                throw SyncError("Invalid request: ${e.message}")
            }
        }
    }

    /**
     * Each read creates a new batch from the shared service, so requests queued on one batch stay
     * separate from those on the next.
     */
    val batch: BatchRequest
        get() = service!!.batch()

    /**
     * Remaining Drive quota in bytes, limit minus usage: a 15 GB limit with 4 GB used gives 11 GB.
     * Any exception, including a quota with no limit field, is reported and yields 0, so 0 can
     * also mean the value is unknown.
     */
    val freeSpace: Long
        get() = try {
            val about = service!!.about().get()
            about.fields = "storageQuota"
            val storageQuota = executeRequest(
                about, false
            )!!.storageQuota
            val usage = storageQuota.usage
            storageQuota.limit - usage
        } catch (e: java.lang.Exception) {
            ErrorReporter.getInstance().recordException(e)
            0L
        }

    /**
     * Uses the same quota lookup but returns only the limit; failures also give 0.
     */
    val totalSpace: Long
        get() = try {
            val about = service!!.about().get()
            about.fields = "storageQuota"
            val storageQuota = executeRequest(
                about, false
            )!!.storageQuota
            storageQuota.limit
        } catch (e: java.lang.Exception) {
            ErrorReporter.getInstance().recordException(e)
            0L
        }

    /**
     * Call forms of the properties above for callers that use the accessor names; Java sees the
     * property getters under these names already.
     */
    @JvmName("newBatch")
    fun getBatch(): BatchRequest = batch

    /**
     * JvmName renames each function on the JVM, because the generated getter of the same-named
     * property already takes the plain get name there.
     */
    @JvmName("newUpdateFile")
    fun getUpdateFile(): File = updateFile

    @JvmName("findVaultFolder")
    fun getVaultFolder(): File = vaultFolder

    @JvmName("readFreeSpace")
    fun getFreeSpace(): Long = freeSpace

    @JvmName("readTotalSpace")
    fun getTotalSpace(): Long = totalSpace

    /**
     * Builds, without executing, a metadata update that sets trashed=true and stamps modifiedTime
     * with the current time. setTrashed returns the same File, so the update is the fresh object
     * from updateFile.
     */
    fun getTrashRequest(driveFile: File?): Drive.Files.Update {
        val update = updateFile.setTrashed(true)
        return getUpdateRequest(driveFile!!.id, update, null)
    }

    /**
     * Returns a new File on each read, with only modifiedTime set to now. Edits to one result
     * never reach another, and each update sends a current timestamp.
     */
    val updateFile: File
        get() {
            val update = File()
            update.modifiedTime = DateTime(System.currentTimeMillis())
            return update
        }

    /**
     * Builds an update for the wrapped Drive file. The description changes only when base64String
     * is given, because fields left unset on the File are not sent.
     */
    fun getUpdateRequest(
        file: DriveFile?,
        base64String: String? = null
    ): Drive.Files.Update {
        val driveFile = file!!.driveFile

        val update = updateFile
        if (base64String != null) {
            update.description = base64String
        }
        return getUpdateRequest(driveFile.id, update, null)
    }

    /**
     * With mediaContent, the update also replaces the file's content; without it, only metadata
     * changes.
     */
    fun getUpdateRequest(
        id: String,
        updateFile: File,
        mediaContent: AbstractInputStreamContent? = null
    ): Drive.Files.Update {
        if (mediaContent != null) {
            return service!!.files().update(id, updateFile, mediaContent)
        }
        return service!!.files().update(id, updateFile)
    }

    /**
     * Finds or creates the Vaulty folder that uploads go into. The result is cached in the
     * companion's vaultFiles and idealVaultFolder, so the Drive work runs only while vaultFiles is
     * null. With no appdata folder in the root, it creates appdata and a Vaulty folder inside it.
     * Otherwise it picks the appdata folder holding the most children and uses, or creates, a
     * Vaulty folder inside that one.
     */
    val vaultFolder: File
        get() {
            if (vaultFiles == null) {
                val folders = getFolderByName("appdata", "root")
                if (folders == null) {
                    val appData = addFolder(
                        "appdata",
                        null
                    )
                    val appDataFolders = java.util.ArrayList<File>().also { it.add(appData) }
                    // The new Vaulty folder is looked up again by name inside appdata instead of
                    // taken from addFolder's return; its first match becomes idealVaultFolder.
                    addFolder("Vaulty", appDataFolders[0])
                    vaultFiles = getFolderByName("Vaulty", appDataFolders[0].id)
                    idealVaultFolder = vaultFiles?.get(0)!!
                } else {
                    /**
                     * Check if file is all ready created in parent path
                     * Instead of opening the file, it crawls the parent path of
                     * all files found to ensure it knows where to put the file in
                     * google's api file explorer.
                     */
                    // find appdata folder
                    var tempFolderId = folders[0]
                    // One query fetches the children of every appdata folder found. A null result
                    // means none of them holds anything; the block below is then skipped, no
                    // folder is deleted, and tempFolderId stays the first appdata folder.
                    val files = listFilesInFolders(folders)
                    val files2 = java.util.ArrayList<File>()
                    // Maps each parent id to the number of listed children naming it; a child with
                    // several parents adds one to each of them.
                    val parentIdCount = HashMap<String, AtomicInteger>()
                    /**
                     * lets find the best place to store the vaulty folder
                     * iterate through the list. note it's parent id's
                     * add to parent id strings found while iterating.
                     */
                    files?.let {
                        for (file in it) {
                            // count the files held by each parent
                            for (parent in file!!.parents) {
                                val parentCount = parentIdCount[parent]
                                if (parentCount != null) {
                                    parentCount.getAndIncrement()
                                } else {
                                    parentIdCount[parent] = AtomicInteger(1)
                                }
                            }
                            if(file.name == "Vaulty"){
                                files2.add(file)
                            }
                        }
                        /**
                         * for each folder in appData decide which folder
                         * holds the most of all found files, dropping
                         * the folders that hold none.
                         */
                        for (folder in folders!!) {
                            // Runs only when some child was listed. Appdata folders holding none
                            // are deleted permanently. They cannot win the choice below, because
                            // each listed child sits in at least one of the folders, so some
                            // folder counts one or more.
                            val parentCheck = parentIdCount[folder.id]
                            val team = if (parentCheck != null) parentCheck.get() else 0
                            if (team == 0) {
                                delete(folder)
                            }
                        }
                        // Keeps the folder with the most children in tempFolderId. Example: A with
                        // 3 children created first, B with 3 created later, C with 0. C is
                        // deleted, B does not beat A on count, and on the tie the older A stays.
                        for (folder in folders) {
                            val parentCheck: AtomicInteger? =
                                parentIdCount[tempFolderId.id]
                            var team =
                                if (parentCheck != null) parentCheck.get() else 0
                            val timedChange =
                                tempFolderId.createdTime.value
                            val innerCheck: AtomicInteger? =
                                parentIdCount[folder.id]
                            var count =
                                if (innerCheck != null) innerCheck.get() else 0
                            if (count > team) {
                                tempFolderId = folder
                            }
                            // on a tie the older folder wins
                            if (count == team &&
                                folder.createdTime.value < timedChange
                            ) {
                                tempFolderId = folder
                            }
                        }
                        // found a parent folder make sure theres a vaulty folder inside of it
                        val vaultFolders = java.util.ArrayList<File>()
                        // Every Vaulty folder among the children goes into vaultFiles, but
                        // idealVaultFolder is set only to one inside the chosen parent; if several
                        // qualify, the last in the list wins.
                        for (f in it) {
                            // collect every vaulty folder, preferring the one in the chosen parent
                            if ((f.name == "Vaulty") && f?.mimeType == "application/vnd.google-apps.folder") {
                                vaultFolders.add(f)
                                // now check if the path matches
                                if(f.parents.contains(tempFolderId.id)){
                                    idealVaultFolder = f
                                }
                            }
                        }
                        vaultFiles = vaultFolders
                    }
                    // Null here means no Vaulty folder was found in the chosen parent, so one is
                    // created there and then found again by name.
                    if (idealVaultFolder == null) {

                        addFolder(
                            "Vaulty",
                            tempFolderId
                        )
                        vaultFiles = getFolderByName(
                            "Vaulty",
                            tempFolderId.id
                        )
                        vaultFiles?.let {
                            idealVaultFolder = it[0]
                        }
                    }
                }
            }
            // vaultFiles can still be null or empty when the lookups found nothing; that case is
            // reported as a connection failure.
            if (vaultFiles == null || vaultFiles?.isEmpty() == true) {
                throw SyncError("Unable to connect to Google Drive. Please check your internet connection and try again.")
            }
            return idealVaultFolder!!
        }

    /**
     * The same listing as getDriveFiles, with each entry wrapped in a DriveFile.
     */
    fun listFiles(updatedSince: Long): ArrayList<DriveFile> {
        val driveList = ArrayList<DriveFile>()
        val files = getDriveFiles(updatedSince)
        for (file in files) {
            val driveFile = DriveFile(file)
            driveList.add(driveFile)
        }
        return driveList
    }

    /**
     * Tests the shared service, not mLoggedIn, so it returns true once any instance has built a
     * service.
     */
    fun loggedIn(): Boolean {
        return service != null
    }

    /**
     * Without an account, mLoggedIn is set to 0 only when called from an AppCompatActivity. With
     * one, getDriveService keeps any service already built, so the account passed here takes
     * effect only when no shared service exists yet; mLoggedIn becomes 1 only if a service is
     * available.
     */
    fun login(context: Context, account: Account?) {
        credential = getGoogleAccountCredential(context)
        if ("".equals(account) || account == null) {
            if (context is AppCompatActivity) {
                mLoggedIn = 0
            }
        } else {
            credential.setSelectedAccount(account)
            service = getDriveService(account!!, context)
            if (service != null) {
                mLoggedIn = 1
            }
        }
    }

    /**
     * Only REQUEST_AUTHORIZATION with RESULT_OK marks the helper as logged in; any other result
     * leaves mLoggedIn as it was.
     */
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int
    ) {
        if (requestCode ==
            REQUEST_AUTHORIZATION && resultCode == Activity.RESULT_OK
        ) {
            mLoggedIn = 1
        }
    }

    /**
     * Returns Drive's updated File; failures come out of executeRequest as SyncError.
     */
    fun update(file: DriveFile?, base64String: String? = null): File? {
        return executeRequest(
            getUpdateRequest(file, base64String),
            false
        )
    }

    /**
     * A null from saveFileToDrive is passed on as null instead of being wrapped.
     */
    fun uploadFile(file: VaultMediaItem, folderId: String): DriveFile? {
        val driveFile = saveFileToDrive(file, folderId) ?: return null
        return DriveFile(driveFile)
    }



    /**
     * The listing in the form SyncAdapter works on: each Drive file with its tag read from the
     * description.
     */
    @Throws(SyncError::class)
    fun listFiles(context: Context, updatedSince: Long): ArrayList<RemoteFile> {
        // Pages through the results in the same way as the other listFiles, but collects
        // DriveRemoteFile entries.
        val remoteFiles = ArrayList<RemoteFile>()
        for (file in getDriveFiles(updatedSince)) {
            remoteFiles.add(DriveRemoteFile(file))
        }
        return remoteFiles
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only requestCode and resultCode are used; the call goes to the two-argument form.
        onActivityResult(requestCode, resultCode)
    }

    /**
     * Rewraps the Drive file in a DriveFile so the update path above can be reused.
     */
    fun update(file: DriveRemoteFile, base64String: String?): File? = update(DriveFile(file.driveFile), base64String)

    /**
     * file must be a DriveRemoteFile; any other RemoteFile fails the cast with ClassCastException.
     */
    fun getUpdateRequest(file: RemoteFile, base64String: String?): Drive.Files.Update =
        getUpdateRequest(DriveFile((file as DriveRemoteFile).driveFile), base64String)

    /**
     * Builds the delete request without running it, so the caller executes it or queues it, for
     * example on batch.
     */
    @Throws(IOException::class)
    fun getDeleteRequest(file: File): Drive.Files.Delete = service!!.files().delete(file.id)

    /**
     * The same cast rule applies: remoteFile must be a DriveRemoteFile.
     */
    @Throws(SyncError::class)
    fun download(remoteFile: RemoteFile, file: java.io.File): DocumentFileWrapper2 =
        downloadFromDrive(file, (remoteFile as DriveRemoteFile).driveFile, service!!)

    /**
     * Uploads a vault file of the local database into folderId, its tag in the description.
     */
    @Throws(SyncError::class)
    fun uploadFile(localFile: LocalFile, folderId: String): RemoteFile? {
        // Unlike saveFileToDrive, this always uses a direct upload and lets executeRequest turn
        // I/O failures into SyncError; a null response gives null.
        val file = localFile.getFile()
        val fileMetadata = File().apply {
            name = file.name
            mimeType = MIMETYPE_VDATA
            parents = listOf(folderId)
            description = localFile.getBase64String()
        }
        val request = service!!.files().create(fileMetadata, VaultContent(MIMETYPE_VDATA, file))
        request.mediaHttpUploader.isDirectUploadEnabled = true
        val driveFile = executeRequest(request, false) ?: return null
        return DriveRemoteFile(driveFile)
    }

    /**
     * Looks up on Drive, by name, the local files that the listing did not contain, and returns
     * those found.
     */
    fun getExtraFiles(localFiles: List<LocalFile>, remoteFiles: List<RemoteFile>): ArrayList<RemoteFile> {
        // Seeded with every listed remote name. add returns false for a name already present, so
        // local files that were listed are skipped, as are names repeated in localFiles; each
        // missing name is queried once.
        val listed = HashSet<String>()
        for (remoteFile in remoteFiles) {
            listed.add(remoteFile.fileName)
        }
        val found = ArrayList<RemoteFile>()
        for (localFile in localFiles) {
            val name = localFile.getFile().name
            if (!listed.add(name)) continue
            val request = getFilesListRequest()
            // Single quotes are escaped for the query, so it's a.bin becomes name='it\'s a.bin'.
            // Folder and trashed state are not filtered, so matches in any folder the app can see
            // are returned, trashed ones included, and only the first page is read.
            request.q = "name='${name.replace("'", "\\'")}' and mimeType='$MIMETYPE_VDATA'"
            request.fields = "files(description,size,id,modifiedTime,name,trashed,parents)"
            val fileList = executeRequest(request, false) ?: continue
            for (driveFile in fileList.files) {
                found.add(DriveRemoteFile(driveFile))
            }
        }
        return found
    }

    companion object {
        /**
         * Shared by every instance in the process: vaultFolder fills it on first use and skips the
         * Drive lookup while it is non-null. The getter and setter only pass the value through.
         */
        var vaultFiles: List<File>? = null
            get() {
                return field
            }

            set(value) {
                field = value
            }

        /**
         * The folder that vaultFolder returns; it is set together with vaultFiles and kept for the
         * life of the process unless reassigned.
         */
        var idealVaultFolder: File? = null
            get() {
                return field
            }

            set(value) {
                field = value
            }
        /**
         * One Drive client for the process, built by getDriveService and read through service!! by
         * most members.
         */
        private var service: Drive? = null

        const val MIMETYPE_VDATA = "application/vnd.vaulty.vdata"

        const val MIMETYPE_FOLDER = "application/vnd.google-apps.folder"
        private const val TAG = "SYNC"

        /**
         * Activity request codes; REQUEST_AUTHORIZATION is the only one this class checks.
         */
        const val REQUEST_ACCOUNT_PICKER = 3001

        const val REQUEST_AUTHORIZATION = 3002

        const val REQUEST_CODE_GET_AUTHORIZATION = 9521


        /**
         * The drive.file scope limits the credential to files this app created or opened, not the
         * user's whole Drive.
         */
        fun getGoogleAccountCredential(context: Context): GoogleAccountCredential {
            val scope = ArrayList<String>()
            scope.add("https://www.googleapis.com/auth/drive.file")
            return GoogleAccountCredential.usingOAuth2(context, scope)
        }
    }
}
