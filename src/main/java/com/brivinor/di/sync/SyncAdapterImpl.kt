package com.brivinor.di.sync

import androidx.appcompat.app.AppCompatActivity as HostActivity
import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.os.RemoteException
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.velrenix.SettingsTag
import com.velrenix.SyncAnalytics
import com.velrenix.SyncError
import com.velrenix.SyncStatusBroadcastReceiver
import com.velrenix.SyncWorker
import com.velrenix.drive.DriveFile
import com.velrenix.drive.DriveHelper
import com.google.api.client.googleapis.batch.BatchRequest
import com.google.api.client.googleapis.batch.json.JsonBatchCallback
import com.google.api.client.googleapis.json.GoogleJsonError
import com.google.api.client.http.HttpHeaders
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File as DriveModelFile
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.brivinor.data.Provider
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.VaultImportWorker
import app.compat2.CompatHelpers
import concurrency.AppExecutors
import logging.AppLogger
import app.media3.EncodedMediaTag
import app.media3.RecycleState
import app.media3.VaultMediaItem
import app.MediaColumnIndexes
import app.provider.AsyncMediaUpdater
import app.remoteconfig.RemoteConfigUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class SyncAdapterImpl(
	private val context: Context,
	private val settings: VaultLocation,
	private val driveAccountManager: DriveAccountManager
) : SyncAdapter {
	private var gDrive: DriveHelper? = null
	private var forceFullSyncNextRun = false
	
	init {
		settings.listeners.add { syncSettings() }
	}
	
	@Throws(IOException::class)
	override fun onPerformSync(context: Context, account: Account) {
		// Sync is cancelled while the "fullscan_required" flag is unset or true, because it
		// defaults to true. Only an explicit false lets a sync run.
		if (account.name.isNullOrEmpty()
			|| settings.prefs.getBoolean("fullscan_required", true)
		) {
			SyncStatusBroadcastReceiver.broadcastSyncCanceled(context)
			return
		}
		
		try {
			/* clear previous files from downloading folder */
			clearIncompleteDownloads(context)
			val drive = setup(context, account)
			if (!drive.loggedIn()) {
				SyncStatusBroadcastReceiver.broadcastSyncCanceled(context)
				return
			}
			// Logged in already: the sync steps below use it without waiting for the login thread.
			gDrive = drive
			SyncStatusBroadcastReceiver.broadcastUpdate(context, 5, 0L, 0L)
			
			val localItems = getLocalFiles()
			
			// The branch order matters. One item that has a Drive id but is not marked synced
			// forces a full sync, even when a last-sync timestamp exists.
			val cloudItems = when {
				/* items linked to Drive but not marked as synced need a full sync */
				localItems.any { !it.synced && it.gdriveId.isNotEmpty() } -> {
					syncFull(drive, localItems)
				}
				
				settings.prefs.getLong("last_sync_timestamp_v2", -1L) > 0L -> {
					syncPartial(drive, localItems)
				}
				
				else -> {
					syncFull(drive, localItems)
				}
			}
			
			SyncAnalytics.trackSync()
			
			// Saving -1 makes the timestamp check below fail on the next run, so the next run does
			// a full sync.
			if (forceFullSyncNextRun) {
				settings.saveLong(-1L, "last_sync_timestamp_v2")
				forceFullSyncNextRun = false
			} else {
				// The saved timestamp is the newest Drive modifiedTime among the files linked or
				// downloaded in this run. With no such files it is 0, and the previous value is
				// kept.
				val latestCloudItem = cloudItems.maxByOrNull { it.driveFile.modifiedTime.value }
				var latestTimestamp = latestCloudItem?.driveFile?.modifiedTime?.value ?: 0L
				val currentTimeMillis = System.currentTimeMillis()
				// A missing or non-positive previous value is normalised to -1, which later means
				// "no partial sync".
				if (latestTimestamp <= 0L) {
					latestTimestamp = settings.prefs.getLong("last_sync_timestamp_v2", -1L)
					if (latestTimestamp <= 0) {
						latestTimestamp = -1
					}
				} else if (
					latestTimestamp > currentTimeMillis
						.plus(TimeUnit.DAYS.toMillis(1))
				) {
					/* a timestamp in the future is replaced by the current time */
					latestTimestamp = currentTimeMillis
				}
				
				settings.saveLong(latestTimestamp, "last_sync_timestamp_v2")
			}

			SyncStatusBroadcastReceiver.broadcastSyncedUpdate(context)
			return
		} catch (e: RemoteException) {
			e.printStackTrace()
			App.recordException(e)
		} catch (e: SyncError) {
			e.printStackTrace()
			// These checks compare the whole message text. They only match while the thrown
			// SyncError uses exactly this wording.
			if ("Google Drive access expired. Please sign in again in Settings > Online Backup." == e.message) {
				driveAccountManager.cachedAccount = null
			} else if ("Google Drive storage is full. Please free up space or upgrade your Google Drive plan." == e.message) {
				SyncStatusBroadcastReceiver.broadcastError(
					context,
					3,
					0L
				)
			}
			App.recordException(e)
			SyncStatusBroadcastReceiver.broadcastSyncCanceled(context)
			return
		} catch (e: NullPointerException) {
			e.printStackTrace()
			App.recordException(e)
		} catch (e: RuntimeException) {
			e.printStackTrace()
			App.recordException(e)
			throw e
		}
		SyncStatusBroadcastReceiver.broadcastSyncCanceled(context)
	}
	
	/**
	 * Result of matching local items against Drive files. Each Drive file appears in at most one
	 * of remoteOnly or linked.
	 */
	class VaultDriveLink {
		val localOnly = ArrayList<VaultMediaItem>()
		val remoteOnly = ArrayList<DriveFile>()
		val linked = HashMap<VaultMediaItem, DriveFile>()
	}
	
	@Throws(SyncError::class, IOException::class)
	private fun syncFull(
		drive: DriveHelper, localItems: ArrayList<VaultMediaItem>
	): ArrayList<DriveFile> {
		// A timestamp of 0 lists every file, not only recent changes.
		var cloudItems: ArrayList<DriveFile> = drive.listFiles(0L)
		
		/* ensure the Drive file names are unique */
		if (ensureUniqueDriveFilenames(cloudItems)) {
			cloudItems = drive.listFiles(0L)
		}
		
		/* ensure all files are in the vault folder */
		ensureVaultFilesAreGroupedTogether(drive, cloudItems)
		
		/* figure out which files exist locally and which files exist remotely */
		val syncPair = linkLocalFilesToDriveFiles(localItems, cloudItems)
		
		// Zero-length Drive files are deleted before downloading, so they are never imported.
		removeEmptyDriveFiles(syncPair.remoteOnly)
		
		/* sync changes to files that exist locally and remotely */
		syncChanges(syncPair.linked, gDrive!!)
		
		/* download the files that only exist remotely */
		val downloaded = downloadFiles(syncPair.remoteOnly)
		
		/* upload the files that only exist locally */
		uploadFiles(context, syncPair.localOnly, drive)
		
		/* now we return the merged list of changes */
		val synced = ArrayList<DriveFile>()
		synced.addAll(syncPair.linked.values)
		synced.addAll(downloaded)
		
		return synced
	}
	
	@Throws(SyncError::class, IOException::class)
	private fun syncPartial(
		drive: DriveHelper,
		localItems: ArrayList<VaultMediaItem>
	): ArrayList<DriveFile> {
		val lastSyncTimestamp = settings.prefs.getLong("last_sync_timestamp_v2", -1L)
		// if lastSyncTimestamp is more than a day in the future, do a full sync
		val currentTime = System.currentTimeMillis()
		// A saved timestamp more than a day in the future is reset to -1, and a full sync runs
		// instead.
		if (lastSyncTimestamp > currentTime.plus(TimeUnit.DAYS.toMillis(1))) {
			settings.saveLong(-1L, "last_sync_timestamp_v2")
			return syncFull(drive, localItems)
		}

		/* this gets only the files (local and remote) that have been changed since the last sync */
		val cloudItems = drive.listFiles(lastSyncTimestamp)
		
		/* figure out which files exist localy and which files exist remotely */
		val syncPair = linkLocalFilesToDriveFiles(localItems, cloudItems)
		
		removeEmptyDriveFiles(syncPair.remoteOnly)
		
		/* sync changes to files that exist locally and remotely */
		syncChanges(syncPair.linked, gDrive!!)
		
		/* download the files that only exist remotely */
		val downloaded = downloadFiles(syncPair.remoteOnly)
		
		/* upload the files that only exist locally and have no Drive id yet */
		syncPair.localOnly.removeAll { it.gdriveId.isNotEmpty() }
		uploadFiles(context, syncPair.localOnly, drive)
		
		/* now we return the merged list of changes */
		val synced = ArrayList<DriveFile>()
		synced.addAll(syncPair.linked.values)
		synced.addAll(downloaded)
		
		return synced
	}
	
	/* delete empty files from Drive and drop them from the list */
	private fun removeEmptyDriveFiles(files: ArrayList<DriveFile>) {
		for (file in files) {
			if (file.length == 0L) {
				gDrive?.delete(file.driveFile)
			}
		}
		files.removeAll { it.length == 0L }
	}
	
	private fun downloadFiles(
		remoteFiles: ArrayList<DriveFile>
	): List<DriveFile> {
		
		// The list is copied so that removing deleted files does not change the caller's list.
		@Suppress("NAME_SHADOWING")
		val remoteFiles = ArrayList(remoteFiles)
		
		remoteFiles.removeAll { it.isDeleted }
		
		val synced = ArrayList<DriveFile>()
		val importQ = VaultImportWorker(context)
		for ((i, it) in remoteFiles.withIndex()) {
			// Progress uses phase 2 with a 1-based position. For 3 files it reports 1/3, 2/3, 3/3.
			SyncStatusBroadcastReceiver.broadcastUpdate(
				context,
				2,
				remoteFiles.size.toLong(),
				1L + i.toLong()
			)
			// The name becomes a path under the vault folder. Only a bare name with no separator
			// is accepted, since "a/b" yields "b" and fails the check.
			if (!isPlainFileName(it.fileName)) {
				App.recordException(
					SyncError("Download skipped: ${it.fileName}")
				)
				continue
			}
			val cloudFileDestination = File(
				VaultMediaItem.getRandomVaultSubFolder(settings),
				it.fileName
			)
			try {
				val drive = gDrive
				val downloadedFile = drive?.download(it, cloudFileDestination)
				if (downloadedFile != null) {
					val mediaItem = VaultMediaItem(downloadedFile, null)
					copyRemoteChangeToMediaItem(mediaItem, it)
					
					val resolver = context.contentResolver
					mediaItem.writeDataFile(resolver)
					importQ.enqueue(mediaItem)
					synced.add(it)
				}
			} catch (e: SyncError) {
				App.recordException(
					SyncError("Download failed: ${it.fileName} - ${e.message}")
				)
				// Set force full sync for next run since there was a download error
				forceFullSyncNextRun = true
			} catch (e: Exception) {
				App.recordException(e)
				forceFullSyncNextRun = true
			}
			// The loop stops if the account was signed out during a download.
			if (!driveAccountManager.isLoggedIn()) {
				break
			}
		}
		// Imports are awaited, so the returned files are imported before the timestamp is saved.
		importQ.awaitFinish()
		return synced
	}
	
	/* a Drive file name must be a single path component inside the vault folder */
	private fun isPlainFileName(name: String): Boolean =
		name.isNotEmpty() && name != "." && name != ".." && File(name).name == name
	
	private fun ensureUniqueDriveFilenames(cloudItems: ArrayList<DriveFile>): Boolean {
		val filenames = HashMap<String, DriveFile>()
		val batch = gDrive!!.getBatch()
		
		var didUpdate = false
		for (f in cloudItems) {
			// put returns the earlier file with the same name, and that one is renamed. With three
			// same-named files, the first two are renamed and the last keeps the name.
			val d = filenames.put(f.fileName, f)
			if (d != null) {
				val file = gDrive!!.getUpdateFile()
				file.name = VaultMediaItem.generateUniqueFileName()
				val update = gDrive!!.getUpdateRequest(d.id, file)
				
				queueDriveUpdateRequest(batch, update)
				didUpdate = true
				processBatchIfFull(gDrive!!, batch)
			}
		}
		
		processDriveBatchRequest(batch)
		return didUpdate
	}
	
	@Throws(SyncError::class)
	private fun syncSettings(drive: DriveHelper) {
		val remoteProps: SettingsTag
		val localVersion: Int
		var needsSyncing = false
		
		// A version of 0 means settings were never synced. Each setting that differs from its
		// default is marked changed, so it gets uploaded.
		localVersion = settings.getInt("synced_settings_version", 0)
		if (localVersion == 0) {
			/* mark every setting that differs from its default */
			if (!settings.getBoolean("hide_pass", true)) {
				settings.markSettingsChanged()
			}
			if (settings.getString("vaults", "") != "") {
				settings.markSettingsChanged()
			}
			val albumThumbnails = AppSettings.parseAlbumThumbnails(settings.getString("album_thumbnails", ""))
			// The -1 entry is ignored when deciding whether album thumbnails differ from the
			// default.
			albumThumbnails.remove(-1)
			if (AppSettings.serializeAlbumThumbnails(albumThumbnails) != "") {
				settings.markSettingsChanged()
			}
			if (!settings.isDefaultOnSettingEnabled()) {
				settings.markSettingsChanged()
			}
			if (settings.getBoolean("randomize_slideshow", false)) {
				settings.markSettingsChanged()
			}
			if (settings.getInt("slideshow_speed", 5) != 5) {
				settings.markSettingsChanged()
			}
			if (settings.isDefaultOffSettingEnabled()) {
				settings.markSettingsChanged()
			}
			if (settings.getDelayMillis() != 5000L) {
				settings.markSettingsChanged()
			}
			if (!settings.getBoolean("use_default_media_player", true)) {
				settings.markSettingsChanged()
			}
			// 2592000000 ms is 30 days (30 × 86,400,000).
			if (settings.getRetentionMillis() != 2592000000L) {
				settings.markSettingsChanged()
			}
		}
		
		val vaultFolder = drive.getVaultFolder()
		val createdAt = vaultFolder.createdTime
		
		// This is overwritten on every settings sync with the vault folder's creation time.
		settings.saveLong(createdAt.value, "first_sync_date")
		
		remoteProps = SettingsTag(vaultFolder.description)
		val remoteBackupStart = remoteProps.getTrialStartTime()
		val localBackupStartTime = settings.getLong("backup_trial_start_time", 0L)
		
		// The earlier non-zero trial start wins. A remote start that is earlier, or present when
		// the local one is 0, is adopted. Equal values change nothing. A local start with a zero
		// or later remote start is pushed.
		if ((remoteBackupStart != 0L && remoteBackupStart <= localBackupStartTime) || localBackupStartTime == 0L) {
			if (
				(
					localBackupStartTime == 0L ||
						localBackupStartTime > remoteBackupStart
				) && remoteBackupStart != 0L
			) {
				val backupTrialDays = RemoteConfigUtils.getInt(App.context, R.integer.back_up_vault_trial_days)
				// With 7 trial days, the window is 7 × 86,400,000 = 604,800,000 ms. A remote start
				// older than that marks the trial-end view as dismissed.
				if (remoteBackupStart < System.currentTimeMillis().minus(backupTrialDays * 86400000L)) {
					settings.saveBoolean("trial_end_view_dismissed", true)
				}
				settings.saveLong(remoteBackupStart, "backup_trial_start_time")
			}
		} else {
			/* The remote back up start time was 0, or it was greater than the local back up start, so push the new local back up start time to the cloud */
			remoteProps.setTrialStartTime(localBackupStartTime)
			needsSyncing = true
		}
		
		if (settings.prefs.getBoolean("enable_settings_sync", true)) {
			val remoteVersion = remoteProps.getVersionId()
			// Equal versions need no action. Only a lower remote version causes an upload.
			when {
				remoteVersion > localVersion -> {
					remoteProps.getTag()
				}
				remoteVersion < localVersion -> {
					remoteProps.putSettings()
					needsSyncing = true
				}
			}
		} else {
			settings.saveInt(1, "synced_settings_version")
		}
		if (needsSyncing) {
			drive.update(
				DriveFile(vaultFolder),
				remoteProps.getBase64String()
			)
			// The cached folder list is cleared because the folder description has just changed.
			DriveHelper.vaultFiles = null
		}
	}
	
	/* figure out which images are linked to which Drive files. this could be by id,
	   by filesize/hash/date added or by filename */
	private fun linkLocalFilesToDriveFiles(
		localFiles: MutableCollection<VaultMediaItem>,
		cloudFiles: ArrayList<DriveFile>
	): VaultDriveLink {
		/* files on drive to sync */
		val remainingDriveFiles = ArrayList(cloudFiles)
		
		val syncPair = VaultDriveLink()
		
		// Matching runs in priority order: Drive id, then date added plus hash plus restore path,
		// then file name. Each matched Drive file is removed, so it links to at most one item.
		for (item in localFiles.toList()) {
			val match = remainingDriveFiles.firstOrNull { it.id == item.gdriveId }
			if (match != null) {
				syncPair.linked[item] = match
				remainingDriveFiles.remove(match)
			}
		}
		// The caller's collection is modified. Afterwards it holds only the unlinked items.
		localFiles.removeAll(syncPair.linked.keys)
		
		for (item in localFiles.toList()) {
			val match = remainingDriveFiles.firstOrNull {
				item.getDateAdded() == it.dateAdded &&
					item.hash.isNotEmpty() &&
					item.hash.contentEquals(it.hash) &&
					item.originalFile!!.path == it.restorePath
			}
			if (match != null) {
				item.gdriveId = match.id
				syncPair.linked[item] = match
				remainingDriveFiles.remove(match)
			}
		}
		localFiles.removeAll(syncPair.linked.keys)
		
		for (item in localFiles.toList()) {
			val match = remainingDriveFiles.firstOrNull { item.file!!.name == it.driveFile.name }
			if (match != null) {
				item.gdriveId = match.id
				syncPair.linked[item] = match
				remainingDriveFiles.remove(match)
			}
		}
		localFiles.removeAll(syncPair.linked.keys)
		
		/* refresh data for linked values */
		val updater = AsyncMediaUpdater(context, false)
		for (item in syncPair.linked.keys) {
			updater.update(item)
		}
		updater.awaitFinish()
		
		localFiles.removeAll(syncPair.linked.keys)
		
		syncPair.localOnly.addAll(localFiles)
		
		/* put the non-deleted remote files (remaining in first array) into the list of remote only files */
		/* Excluding deleted files that we no longer care about. */
		for (file in remainingDriveFiles) {
			// Deleted Drive files with no local match are dropped.
			if (!file.isDeleted) {
				syncPair.remoteOnly.add(file)
			}
		}
		
		return syncPair
	}
	
	@Throws(RemoteException::class)
	private fun getLocalFiles(): ArrayList<VaultMediaItem> {
		val uri = Provider.contentUri
		val client = context.contentResolver.acquireContentProviderClient(uri)!!
		val cursor = client.query(uri, null, null, null, null)
		val items = ArrayList<VaultMediaItem>()
		
		val indexes = MediaColumnIndexes(cursor!!)
		// On an empty cursor, isAfterLast is already true, so the list is empty.
		cursor.moveToFirst()
		while (!cursor.isAfterLast) {
			items.add(VaultMediaItem(cursor, indexes))
			cursor.moveToNext()
		}
		cursor.close()
		CompatHelpers.closeClient(client)
		return items
	}
	
	@Throws(IOException::class)
	private fun syncChanges(
		syncMap: HashMap<VaultMediaItem, DriveFile>,
		drive: DriveHelper
	) {
		/* update the sync files and database based on conflicts with newer file version */
		val mediaUpdater = AsyncMediaUpdater(context, true)
		
		var batch = drive.getBatch()
		for ((key, value) in syncMap) {
			// Only a missing file in the normal state loses its row. Recycled items with missing
			// files are left alone.
			if (key.isMissing && key.trashState == RecycleState.NORMAL) {
				/* the local file is missing, so remove its database row */
				context.contentResolver.delete(
					Provider.contentUri,
					"_id=?",
					arrayOf("${key.mediaStoreId}")
				)
			} else if (value.versionId >= key.version) {
				/* if the remote version is newer */
				copyRemoteChangeToMediaItem(key, value)
				val changes = key.buildUpdateValues()
				if (changes.size() > 0) {
					mediaUpdater.update(key)
					if (changes.size() > 1) {
						val resolver = context.contentResolver
						key.writeDataFile(resolver)
					}
				}
			} else if (value.versionId < key.version) {
				/* if the remote version is older, push the local state to Drive */
				val editedProperties = drive.getUpdateFile()
				// The Drive trashed flag mirrors whether the item is out of the normal state.
				editedProperties.setTrashed(key.trashState != RecycleState.NORMAL)
				editedProperties.setDescription(EncodedMediaTag(key).encode())
				
				val update = drive.getUpdateRequest(value.id, editedProperties)
				queueDriveUpdateRequest(batch, update)
				SyncWorker.needsSyncing.set(true)
				
				batch = processBatchIfFull(drive, batch)
				// Pushed changes set a full sync for the next run, which saves -1 as the
				// timestamp.
				forceFullSyncNextRun = true
			}
		}
		
		processDriveBatchRequest(batch)
		mediaUpdater.awaitFinish()
	}
	
	private fun copyRemoteChangeToMediaItem(
		mediaItem: VaultMediaItem,
		remoteChange: DriveFile
	) {
		mediaItem.gdriveId = remoteChange.id
		
		mediaItem.setPath(File(remoteChange.restorePath), false)
		mediaItem.setCollection(remoteChange.collectionId)
		mediaItem.setOrientation(remoteChange.orientation)
		mediaItem.setWidth(remoteChange.width)
		mediaItem.setHeight(remoteChange.height)
		mediaItem.setDeletedAt(remoteChange.dateDeleted)
		mediaItem.lastModified = remoteChange.lastModified
		mediaItem.setDateAdded(remoteChange.dateAdded)
		val hash = remoteChange.hash
		if (hash != null) {
			mediaItem.setHash(hash)
		}
		mediaItem.setSize(remoteChange.mediaSize)
		mediaItem.synced = true
		mediaItem.version = remoteChange.versionId
	}
	
	companion object {
		private const val TAG = "SYNC"

		/**
		 * The silent sign-in gave account: logs driveHelper in on its own thread, then makes it the
		 * adapter's Drive connection.
		 */
		@JvmStatic
		fun syncWithAccount(driveHelper: DriveHelper, context: Context, account: GoogleSignInAccount, impl: SyncAdapterImpl): Any? {
			Thread {
				driveHelper.login(context, account.account)
				impl.gDrive = driveHelper
			}.start()
			return Unit
		}
	}
	
	@Throws(SyncError::class, IOException::class)
	private fun uploadFiles(
		context: Context,
		uploadQueue: ArrayList<VaultMediaItem>,
		drive: DriveHelper
	): Boolean {
		@Suppress("NAME_SHADOWING")
		val uploadQueue = ArrayList(uploadQueue)
		
		val toFix = AsyncMediaUpdater(context, true)
		/* items that won't be uploaded are only marked as synced */
		for (file in uploadQueue) {
			// Items that will be uploaded, or are already synced, are skipped here. Recycled or
			// missing items are only marked synced and never uploaded.
			if ((file.trashState == RecycleState.NORMAL && !file.isMissing) || file.synced) continue
			
			file.synced = true
			toFix.update(file)
		}
		// Only normal, present items with a positive size are uploaded.
		uploadQueue.removeAll { it.trashState != RecycleState.NORMAL || it.size <= 0L || it.isMissing }
		
		/* read each item's size before sorting */
		for (file in uploadQueue) {
			file.dataSize
		}
		// Uploads go in ascending sortDate order.
		uploadQueue.sortWith { first, second -> first.getDateTaken().compareTo(second.getDateTaken()) }
		
		val items = uploadQueue.size
		
		val uploaded = AtomicBoolean(false)
		
		if (items > 0) {
			val vaultFolderId = drive.getVaultFolder().id
			AppLogger.log("uploading $items files")
			
			val quotaReached = AtomicBoolean(false)
			
			var itemsProcessed = 0L
			var itemsSkipped = 0L
			var bytesSkipped = 0L
			for (file in uploadQueue) {
				if (!quotaReached.get()) {
					itemsProcessed += 1L
					SyncStatusBroadcastReceiver.broadcastUpdate(
						context,
						1,
						items.toLong(),
						itemsProcessed
					)
					try {
						val response = drive.uploadFile(file, vaultFolderId!!)
						if (response != null) {
							file.gdriveId = response.id
							file.synced = true
							toFix.update(file)
						}
						uploaded.set(true)
					} catch (e: SyncError) {
						if ("Google Drive storage is full. Please free up space or upgrade your Google Drive plan." == e.message) {
							quotaReached.set(true)
						}
					}
				}
				/* once the storage is full, the remaining items are counted as skipped */
				if (quotaReached.get()) {
					bytesSkipped += file.size
					itemsSkipped += 1L
				}
			}
			
			if (itemsSkipped > 0L) {
				// Phase 3 reports the number of skipped items and their total bytes.
				SyncStatusBroadcastReceiver.broadcastUpdate(
					context,
					3,
					itemsSkipped,
					bytesSkipped
				)
			}
			AppLogger.log("done uploading")
		}
		
		toFix.awaitFinish()
		
		return uploaded.get()
	}
	
	@Throws(SyncError::class)
	private fun ensureVaultFilesAreGroupedTogether(
		drive: DriveHelper,
		remoteFiles: Collection<DriveFile>
	) {
		val parentFolders = HashMap<String, AtomicInteger>()
		
		for (file in remoteFiles) {
			for (folderId in file.parents) {
				val existing = parentFolders[folderId]
				if (existing != null) {
					existing.incrementAndGet()
				} else {
					parentFolders[folderId] = AtomicInteger(1)
				}
			}
		}
		
		// Files spread over several parent folders clear the cache, so getVaultFolder resolves the
		// folders again.
		if (parentFolders.size > 1) {
			/* vaultFiles are split. Reset the vaultFiles object */
			DriveHelper.vaultFiles = null
		}
		
		val folderToKeep = drive.getVaultFolder().id
		// This relies on getVaultFolder having filled DriveHelper.vaultFiles.
		val vaultFiles = DriveHelper.vaultFiles!!
		
		for (folderObject in vaultFiles) {
			val folderId = folderObject.id
			val fileCount = parentFolders[folderId]?.get() ?: 0
			// Only empty extra vault folders the app is authorized for are deleted. Failed deletes
			// are ignored.
			if (fileCount == 0 && folderId != folderToKeep) {
				try {
					/* if none of the fileVersions have anything in the folder, delete the folder. */
					if (folderObject.isAppAuthorized == true) {
						drive.delete(folderObject)
					}
				} catch (e: SyncError) {
				}
			}
		}
		
		var batch = drive.getBatch()
		/* move all of the files not in the vaultParent to the vaultParent */
		for (file in remoteFiles) {
			if (!file.parents.contains(folderToKeep)) {
				val update = drive.getUpdateRequest(file)
				
				var removeParents = ""
				// Only parents that are known vault folders are removed, joined by commas, for
				// example "A,B".
				for (folderId in file.parents) {
					val vaultFiles1 = DriveHelper.vaultFiles!!
					if (vaultFiles1.isNotEmpty()
						&& vaultFiles1.any { folderObject -> folderId == folderObject.id }
					) {
						removeParents = "$removeParents${if (removeParents.isBlank()) { "" } else { "," }}$folderId"
					}
				}
				update.removeParents = removeParents
				update.addParents = folderToKeep
				queueDriveUpdateRequest(batch, update)
				
				batch = processBatchIfFull(drive, batch)
			}
		}
		processDriveBatchRequest(batch)
	}
	
	private fun queueDriveUpdateRequest(
		batchUpdate: BatchRequest,
		updateRequest: Drive.Files.Update
	) {
		try {
			// Per-request results are ignored. Only a failure to queue is printed.
			updateRequest.queue(batchUpdate, object : JsonBatchCallback<DriveModelFile>() {
				override fun onSuccess(
					file: DriveModelFile,
					responseHeaders: HttpHeaders
				) {
				}
				
				override fun onFailure(
					e: GoogleJsonError,
					responseHeaders: HttpHeaders
				) {
				}
			})
		} catch (e: IOException) {
			e.printStackTrace()
		}
	}
	
	/* executes the batch, trying up to 6 times */
	private fun processDriveBatchRequest(
		batch: BatchRequest?
	) {
		if (batch!!.size() > 0) {
			var didUpdate = false
			var tryNum = 0
			// Up to 6 attempts, one second apart. After the sixth failure the batch is dropped
			// silently.
			while (tryNum++ < 6 && !didUpdate) {
				try {
					batch.execute()
					didUpdate = true
				} catch (e: IOException) {
					e.printStackTrace()
					try {
						Thread.sleep(1000L)
					} catch (e1: InterruptedException) {
						e1.printStackTrace()
					}
				}
			}
		}
	}
	
	private fun processBatchIfFull(
		drive: DriveHelper,
		currentBatch: BatchRequest
	): BatchRequest {
		// A batch is flushed once it holds 100 requests, the most Drive takes in one batch. Callers
		// must continue with the returned batch.
		return if (currentBatch.size() >= 100) {
			processDriveBatchRequest(currentBatch)
			drive.getBatch()
		} else {
			currentBatch
		}
	}
	
	override fun syncSettings(context: Context?, account: Account?) {
		val drive = setup(context, account)
		try {
			syncSettings(drive)
		} catch (e: SyncError) {
			e.printStackTrace()
		}
	}
	
	private fun setup(
		context: Context?,
		account: Account?
	): DriveHelper {
		val driveHelper = DriveHelper(context!!, account)
		// Login runs on the calling thread during silent auth, except on the main thread, where it
		// runs on another thread; gDrive is set only after login.
		driveAccountManager.doSilentAuth {
			val login = Runnable {
				driveHelper.login(context!!, it.account)
				gDrive = driveHelper
			}
			/* log in before the helper is returned, except on the main thread */
			if (App.isMainThread) Thread(login).start() else login.run()
		}
		return driveHelper
	}
	
	override fun initiateAuthorization(activity: Activity) {
		// Don't log in to drive if it isn't enabled
		if (!settings.hasDriveAccount) {
			return
		}
		
		AppExecutors.syncExecutor.execute {
			try {
				if (gDrive == null) {
					setupAsync(activity)
				}
				// A change listing from one hour ahead reaches Drive without returning files.
				gDrive!!.listFiles(System.currentTimeMillis() + 3600000)
				queueSync(activity)
			} catch (e: SyncError) {
				e.printStackTrace()
			} catch (e: NullPointerException) {
			}
		}
	}
	
	override fun setupAsync(activity: Context?) {
		gDrive = setup(activity, null)
	}
	
	override fun onActivityForResult(
		activity: HostActivity?,
		requestCode: Int,
		resultCode: Int
	) {
		if (gDrive != null) {
			gDrive!!.onActivityResult(requestCode, resultCode)
		} else {
			driveAccountManager.doSilentAuth({
				AppExecutors.syncExecutor.execute {
					gDrive = setup(activity, it.account)
					gDrive!!.onActivityResult(requestCode, resultCode)
				}
			})
		}
	}
	
	override fun queueSync(context: Context, forceSync: Boolean) {
		SyncWorker.needsSyncing.set(true)
		driveAccountManager.doSilentAuth {
			AppExecutors.syncExecutor.execute {
				// Wi-Fi and battery constraints apply only to unforced syncs. A forced sync
				// replaces pending work, while an unforced one keeps existing work.
				val networkType = if (!forceSync && settings.getBoolean("sync_require_wifi", false)) {
					NetworkType.UNMETERED
				} else {
					NetworkType.CONNECTED
				}
				val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
					.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10L, TimeUnit.SECONDS)
					.setConstraints(
						Constraints.Builder()
							.setRequiredNetworkType(networkType)
							.setRequiresBatteryNotLow(!forceSync)
							.build()
					)
					.build()
				WorkManager.getInstance(context).enqueueUniqueWork(
					"vault sync",
					if (forceSync) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
					request
				)
			}
		}
	}
	
	override fun logout() {
		driveAccountManager.logout()
		DriveHelper.vaultFiles = null
	}
	
	private fun syncSettings() {
		driveAccountManager.doSilentAuth {
			AppExecutors.settingsExecutor.execute {
				syncSettings(context, it.account)
			}
		}
	}
	
	private fun clearIncompleteDownloads(context: Context) {
		// A missing folder gives null, and nothing is deleted.
		for (item in File(context.filesDir, "downloading").listFiles() ?: emptyArray()) {
			item.delete()
		}
	}
}
