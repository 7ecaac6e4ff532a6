/*
 * Synchronizes a local media vault database with the files of a Google Drive folder. onPerformSync
 * is the main path: it checks the account and the backup entitlement, then reads local rows
 * through getLocalFiles. It lists remote files, either all of them or only those changed since the
 * stored last drive update, and permanently deletes long-trashed ones. It then calls
 * syncChangesAndPrepareDownloadQueue to reconcile versions, trash and downloads, and
 * processUploadQueue to push missing files within the backup limit. A static DriveHelper is shared
 * and is replaced once silent sign-in succeeds, and queueSync schedules SyncWorker through
 * WorkManager under one unique work name. Sync flags are written back to the content provider in
 * batches by AsyncSyncStatusUpdater threads, which drain their queues until finish() is called.
 */
package com.velrenix;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Pair;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.velrenix.drive.DriveAccountManager;
import com.velrenix.drive.DriveHelper;
import com.velrenix.drive.DriveRemoteFile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.drive.Drive;
import com.brivinor.billing.BillingController;
import com.brivinor.data.ContentManager;
import com.brivinor.data.DuplicateFinder;
import com.brivinor.data.Provider;
import com.brivinor.database.DatabaseHelper;
import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper;
import com.brivinor.lightspeed.App;
import com.brivinor.log.DebugLog;
import com.brivinor.log.LogFileHelper;
import com.brivinor.media.MediaItem;
import com.brivinor.settings.model.Settings;
import com.brivinor.storage.FileHelper;
import com.brivinor.store.Store;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncAdapter {

	public static final int LOGGED_OUT = 0;
	public static final int LOGGED_IN = 1;
	public static final int COULD_NOT_CONNECT = 2;
	public static final int LOGGED_IN_NOT_CONNECTED = 3;

	/**
	 * Shared helper, null until setupAsync, onActivityForResult or the background thread started
	 * by setup assigns it; several threads may write it.
	 */
	private static DriveHelper gDrive;

	/**
	 * Forwards an activity result to the shared helper. If none exists yet, it first signs in
	 * silently, builds a helper for that account off the main thread, and only then forwards the
	 * result.
	 */
	public static void onActivityForResult(final AppCompatActivity activity, final int requestCode,
			final int resultCode, final Intent data) {
		if (gDrive != null) {
			gDrive.onActivityResult(activity, requestCode, resultCode, data);
		} else {
			new DriveAccountManager.SilentAuth(activity) {
				@Override
				public void success(final GoogleSignInAccount account) {
					runNotOnMainThread(new Runnable() {
						@Override
						public void run() {
							gDrive = setup(activity, account.getAccount());
							gDrive.onActivityResult(activity, requestCode, resultCode, data);
						}
					});
				}
			};
		}
	}

	public static void logout(AppCompatActivity activity) {
		DriveAccountManager.logout(activity);
	}

	public static void setupAsync(final Context activity) {
		runNotOnMainThread(new Runnable() {
			@Override
			public void run() {
				gDrive = setup(activity, null);
			}
		});
	}

	/**
	 * Blocking setup work must not run on the UI thread, so a main-thread caller gets a new
	 * thread, while any other caller runs the runnable inline on its own thread.
	 */
	private static void runNotOnMainThread(Runnable runnable) {
		if (App.isMainThread()) { new Thread(runnable).start(); }
		else { runnable.run(); }
	}

	/**
	 * Returns a new DriveHelper at once, before any login. Login runs later on a separate thread
	 * after silent sign-in succeeds, and only then does the static gDrive point at this instance.
	 * Callers may therefore hold a helper that is not logged in yet, which is why onPerformSync
	 * checks loggedIn() before using it.
	 */
	public static DriveHelper setup(final Context activity, final Account account) {
		final DriveHelper gDrive = new DriveHelper(activity, account);
		new DriveAccountManager.SilentAuth(activity) {
			@Override
			public void success(final GoogleSignInAccount account) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						gDrive.login(activity, account.getAccount());
						SyncAdapter.gDrive = gDrive;
					}
				}).start();
			}
		};
		return gDrive;
	}

	/**
	 * Runs only when an account is set but authorization has not been recorded. A successful
	 * listFiles call, given a time one hour ahead, serves as the check: only after it returns is
	 * the backup marked authorized and a sync queued.
	 */
	public static void initiateAuthorization(final AppCompatActivity activity) {
		if (Settings.hasOnlineBackupAccountSet() && !Settings.isBackupAuthorized()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (gDrive == null)
							setupAsync(activity);
						gDrive.listFiles(activity,
								System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1));
						Settings.setBackupAuthorized(true);
						queueSync(activity);
					} catch (SyncError e) {
						e.printStackTrace();
					} catch (NullPointerException e) {}
				}
			}).start();
		}
	}

	/**
	 * Deletes every entry in the download temp directory so that partial files from an interrupted
	 * run are never imported; listFiles returns null when the directory is missing, and that case
	 * is skipped.
	 */
	private static void clearIncompleteDownloads(Context context) {
		File[] files = Settings.getDownloadTempDir(context).listFiles();
		if (files != null)
			for (final File file : files) {
				file.delete();
			}
	}

	/**
	 * Builds a fresh helper for the given account and logs a SyncError instead of passing it on.
	 */
	public static void syncSettings(Context context, Account account) {
		DriveHelper gDrive = setup(context, account);
		try {
			syncSettings(gDrive);
		} catch (SyncError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reconciles the local settings version with the version kept in the vault folder's
	 * description tag. Both the trial start time and the settings can change the tag, and in
	 * either case the description is uploaded once at the end.
	 */
	private static void syncSettings(DriveHelper gDrive) throws SyncError {
		// local refers to the settings version id. (0 is default);
		int lastSyncedVaultSettingsVersionId = Settings.getSyncedSettingsVersion();

		// on first run, every setting that differs from its default bumps the
		// local settings version
		if (lastSyncedVaultSettingsVersionId == 0) {
			if (!Settings.getHidePassword())
				Settings.incrementSyncedSettingsVersion(false);
			if (!"".equals(Settings.getSubVaultsString())) Settings.incrementSyncedSettingsVersion(false);
			if (!"".equals(Settings.getVaultThumbnailsString())) { Settings.incrementSyncedSettingsVersion(false); }
			if (!Settings.getShowAllItemsAlbum())
				Settings.incrementSyncedSettingsVersion(false);
			if (Settings.getRandomizeSlideshow())
				Settings.incrementSyncedSettingsVersion(false);
			if (Settings.getSlideshowSlideDurationSecs() != 5)
				Settings.incrementSyncedSettingsVersion(false);
			if (Settings.getAskPassHidingItems())
				Settings.incrementSyncedSettingsVersion(false);
			if (Settings.getTimeout() != 5000)
				Settings.incrementSyncedSettingsVersion(false);
			if (!Settings.getUseDefaultMediaPlayer())
				Settings.incrementSyncedSettingsVersion(false);
		}

		// remote refers to the settings version id. these settings might be
		// changed by another device. (0 is default)
		com.google.api.services.drive.model.File rootVaultFolder = gDrive.getVaultFolder();
		// The first sync date is taken from the creation time of the vault folder.
		Settings.setFirstSyncDate(rootVaultFolder.getCreatedTime().getValue());
		SettingsTag remoteSettings = new SettingsTag(rootVaultFolder.getDescription());
		long trialStartTime = remoteSettings.getTrialStartTime();
		long backupActivationTime = Settings.getBackupTrialStartTime();

		boolean hasUpdatedStorageFileDescription = false;
		// Keeps the earliest nonzero trial start on both sides. With remote 0 and local 1000, the
		// remote becomes 1000. With remote 1000 and local 500, the remote becomes 500. With remote
		// 500 and local 1000, the first test fails and the local value becomes 500. Equal values
		// change nothing.
		if ((trialStartTime == 0 || trialStartTime > backupActivationTime) && backupActivationTime != 0) {
			remoteSettings.setTrialStartTime(backupActivationTime);
			hasUpdatedStorageFileDescription = true;
		} else if (backupActivationTime == 0 || backupActivationTime > trialStartTime)
			if (trialStartTime != 0)
				Settings.setBackupTrialStartTime(trialStartTime);

		if (Settings.isSettingsSyncEnabled()) {
			int newerSettingsVersionId = remoteSettings.getVersionId();

			// A higher remote version calls getTag on the remote tag. A lower one writes the local
			// settings into the tag and marks the description for upload. Equal versions do
			// nothing.
			if (newerSettingsVersionId > lastSyncedVaultSettingsVersionId) {
				remoteSettings.getTag();
			} else if (newerSettingsVersionId < lastSyncedVaultSettingsVersionId) {
				remoteSettings.putSettings();
				hasUpdatedStorageFileDescription = true;
			}
		} else {
			// With settings sync off, the synced version is stored as 1. Because that is nonzero,
			// the first-run counting block above is skipped while the value stays at 1.
			Settings.setSyncedSettingsVersion(1);
		}
		if (hasUpdatedStorageFileDescription)
			gDrive.update(new DriveRemoteFile(rootVaultFolder), remoteSettings.getBase64String());
	}

	/**
	 * Flushes the batch at 250 queued requests and returns a new empty batch; callers must
	 * continue with the returned batch.
	 */
	private static BatchRequest processBatchIfFull(DriveHelper gDrive, BatchRequest currentBatch) {
		if (currentBatch.size() >= 250) {
			processDriveBatchRequest(currentBatch);
			currentBatch = gDrive.getBatch();
		}
		return currentBatch;
	}

	/**
	 * Makes up to six attempts, since tries++ < 6 allows tries 0 through 5, with a one-second
	 * sleep after each IOException. After the sixth failure it returns without an error. An empty
	 * batch is not sent.
	 */
	private static void processDriveBatchRequest(BatchRequest batch) {
		DebugLog.log(DebugLog.Tag.SYNC, batch.size() + " items in batch");
		if (batch.size() > 0) {
			int tries = 0;
			while (tries++ < 6) {
				try {
					batch.execute();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	public static void queueSync(Context context) {
		queueSync(context, false);
	}

	/**
	 * Both modes use the unique name "vault sync". An immediate sync uses REPLACE, so it
	 * supersedes a pending request, and needs only a connection. A deferred sync uses KEEP, so an
	 * already queued request wins, and it needs battery not low plus an unmetered network when
	 * Wi-Fi only is set. Nothing is enqueued unless silent sign-in succeeds.
	 */
	public static void queueSync(Context context, final boolean now) {
		Settings.getPreferences();

		new DriveAccountManager.SilentAuth(context) {

			@Override
			public void success(GoogleSignInAccount account) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(SyncWorker.class);

						if (now) {
							Constraints.Builder constraints = new Constraints.Builder();
							constraints.setRequiresBatteryNotLow(false);
							constraints.setRequiredNetworkType(NetworkType.CONNECTED);
							requestBuilder.setConstraints(constraints.build());

							WorkManager.getInstance().enqueueUniqueWork(
									"vault sync",
									ExistingWorkPolicy.REPLACE,
									requestBuilder.build());
						} else {
							Constraints.Builder constraints = new Constraints.Builder();
							constraints.setRequiresBatteryNotLow(true);
							if (Settings.getSyncRequireWifi())
								constraints.setRequiredNetworkType(NetworkType.UNMETERED);
							else
								constraints.setRequiredNetworkType(NetworkType.CONNECTED);
							requestBuilder.setConstraints(constraints.build());

							WorkManager.getInstance().enqueueUniqueWork(
									"vault sync",
									ExistingWorkPolicy.KEEP,
									requestBuilder.build());
						}
					}
				}).start();
			}
		};
	}

	/**
	 * Producer and consumer pair. Subclasses' updateStatus puts row IDs into importingQueue, and
	 * the thread started in the constructor drains them once per second into update. The loop ends
	 * only when finish() has been called and the queue is empty, so IDs queued before finish are
	 * still written. Without finish the thread keeps polling.
	 */
	abstract static class AsyncSyncStatusUpdater {

		final LinkedBlockingQueue<Integer> importingQueue = new LinkedBlockingQueue<>();
		private final AtomicBoolean finished = new AtomicBoolean(false);
		AsyncSyncStatusUpdater(final ContentResolver cr) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(!importingQueue.isEmpty() || !finished.get()) {
						// The snapshot size fixes how many items are polled in this pass; IDs
						// added meanwhile wait for the next pass. Within this class only this
						// thread removes items, so each poll finds an element.
						int size = importingQueue.size();
						if(size > 0) {
							int[] items = new int[size];
							for(int i=0; i<size; i++)
								items[i] = importingQueue.poll();
							update(items, cr);
						} else try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
				}
			}).start();
		}

		void finish() {
			finished.set(true);
		}

		abstract void update(int[] items, ContentResolver cr);
		abstract void updateStatus(LocalFile localFile);
	}

	/**
	 * Takes at most backupLimit entries in iteration order and keeps those with a positive size.
	 * It sorts them by ascending size so small files go first, picks the concurrency from the
	 * average size, uploads on a fixed thread pool, and reports progress while waiting.
	 */
	private static void processUploadQueue(Context context, Collection<LocalFile> uploadQueue,
			DriveHelper gDrive,
			int backupLimit)
	throws SyncError {

		final ContentResolver cr = context.getContentResolver();
		final AsyncSyncStatusUpdater statusUpdater = new AsyncSyncStatusUpdater(cr) {
			@Override
			void update(int[] items, ContentResolver cr) {
				ContentValues isSyncedValue = new ContentValues();
				isSyncedValue.put("is_SYNCED", true);
				ContentManager.updateInBulk(cr, isSyncedValue, items);
			}
			@Override
			void updateStatus(LocalFile localFile) {
				try {
					if (!localFile.isSynced)
						importingQueue.put(localFile.ID);
				} catch (InterruptedException e) {
				}
			}
		};

		// Resets the out-of-space counter so that the value stored by this run counts only its own
		// failures.
		Settings.setOutstandingUploadsNoSpaceInCloud(0);

		DebugLog.log(DebugLog.Tag.SYNC, "sorting uploads by size");
		ArrayList<LocalFile> uploadList = new ArrayList<>(uploadQueue.size());
		long size = 0;
		for(LocalFile localFile : uploadQueue) {
			// Every entry examined uses up one unit of the limit, including zero-length ones. With
			// backupLimit 2, the first two entries are examined and the third breaks the loop; a
			// limit of 0 or less uploads nothing.
			if(backupLimit-- <= 0)
				break;
			long length = localFile.getSize();
			if(length > 0) {
				size += length;
				uploadList.add(localFile);
			} else if (localFile.isDeleted)
				statusUpdater.updateStatus(localFile);
		}
		Collections.sort(uploadList, new Comparator<LocalFile> () {
			@Override
			public int compare(LocalFile en1, LocalFile en2) {
				return new Long(en1.getSize()).compareTo(en2.getSize());
			}
		});

		for(LocalFile f : uploadList)
			DebugLog.log(DebugLog.Tag.SYNC, "upload item size is "+f.getSize()+" bytes");
		DebugLog.log(DebugLog.Tag.SYNC, "sorting complete");

		int uploadQueueSize = uploadList.size();
		if(uploadQueueSize > 0) {
			// Example: files of 1, 3 and 8 MB total 12 MB, so the average is 4 MB; that is above 2
			// MB, giving 2 threads, or 4 on Wi-Fi. An average of 2 MB or less gives 3 threads, or
			// min(6, 5) = 5 on Wi-Fi.
			long averageSize = size / uploadQueueSize;
			int maxSimultaneousUploads;
			if (averageSize > 5 * 1024 * 1024)
				maxSimultaneousUploads = 1;
			else if (averageSize > 2 * 1024 * 1024)
				maxSimultaneousUploads = 2;
			else
				maxSimultaneousUploads = 3;

			DebugLog.log(DebugLog.Tag.SYNC, "check wifi");
			if(Connectivity.isConnectedWifi(context))
				maxSimultaneousUploads = Math.min(2 * maxSimultaneousUploads, 5);

			DebugLog.log(DebugLog.Tag.SYNC, "start executor");
			final ExecutorService executor = Executors.newFixedThreadPool(maxSimultaneousUploads);
			final AtomicInteger errorCount_NoSpaceOnCloud = new AtomicInteger(0);
			final ArrayList<Future<?>> futureList = new ArrayList<>(uploadQueueSize);

			DebugLog.log(DebugLog.Tag.SYNC, "get vaultfolderid");
			final String vaultFolderId;
			try {
				// If the folder id cannot be read, the updater is finished first so its thread can
				// stop, and then the error is rethrown.
				vaultFolderId = gDrive.getVaultFolder().getId();
			} catch (Exception e) {
				statusUpdater.finish();
				throw e;
			}

			LogFileHelper.addLine("uploading "+uploadQueueSize+" files");
			DebugLog.log(DebugLog.Tag.SYNC, "uploading " + uploadQueueSize + " files at a concurrency of "
					+ maxSimultaneousUploads);
			for (final LocalFile localFile : uploadList) {
				Runnable uploadRunnable;
				uploadRunnable = new Runnable() {
					@Override public void run() {
						try {
							// Only a non-null upload result marks the row as synced. Each "cloud
							// out of space" error raises the shared counter and stores its current
							// value in Settings.
							if (gDrive.uploadFile(localFile, vaultFolderId) != null) statusUpdater.updateStatus(localFile);
						} catch (SyncError e) {
							if("cloud out of space".equals(e.getMessage())) {
								errorCount_NoSpaceOnCloud.getAndIncrement();
								Settings.setOutstandingUploadsNoSpaceInCloud(errorCount_NoSpaceOnCloud.get());
							} else
								statusUpdater.finish();
						}
					}
				};
				futureList.add(executor.submit(uploadRunnable));
			}
			// shutdown lets the queued uploads run but accepts no new ones; the loop below waits
			// for all of them.
			executor.shutdown();

			// About every 500 ms, counts the finished futures and broadcasts progress. If the user
			// has logged out, shutdownNow interrupts the running uploads, and the loop exits once
			// the pool terminates.
			while (!executor.isTerminated()) {
				try {
					executor.awaitTermination(500, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				}
				int completedFutures = 0;
				for(Future<?> future : futureList)
					if(future.isDone())
						completedFutures++;
				SyncStatusBroadcastReceiver.broadcastUpdate(context,
						1,
						uploadQueueSize,
						Math.min(completedFutures, futureList.size()));

				if(!DriveAccountManager.isLoggedIn()) {
					statusUpdater.finish();
					executor.shutdownNow();
				}
			}
			// The out-of-space error is broadcast once, with the final count, after every upload
			// has ended.
			if (errorCount_NoSpaceOnCloud.get() > 0)
				SyncStatusBroadcastReceiver.broadcastError(context,
						3,
						errorCount_NoSpaceOnCloud.get());
			LogFileHelper.addLine("done uploading");
		}
		DebugLog.log(DebugLog.Tag.SYNC, "done uploading");
		statusUpdater.finish();
	}

	/**
	 * Aborts with a cancel broadcast when the account name is null or empty, a full scan is
	 * pending, or hasBackup is false. The provider client acquired here is released in the outer
	 * finally on every path, including early returns and rethrown exceptions.
	 */
	protected static void onPerformSync(Context context, Account account,
			final SyncResult syncResult) {

		BillingController.updateInventoryAsync(context);

		final Uri URI = Provider.getContentUri(context);

		final ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(URI);
		try {

		DebugLog.log(DebugLog.Tag.SYNC, "sync triggered");
		if(account.name == null || "".equals(account.name)){
			SyncStatusBroadcastReceiver.broadcastSyncCanceled(context);
			return;
		}
		if (Settings.isFullScanNeeded(context)) {
			DebugLog.log(DebugLog.Tag.SYNC, "sync aborted: scanning");
			SyncStatusBroadcastReceiver.broadcastSyncCanceled(context);
			return;
		} else if(!hasBackup(context)) {
			SyncStatusBroadcastReceiver.broadcastSyncCanceled(context);
			return;
		}

		// list everything on wifi or when no previous drive update is known
		boolean hasWifi = Connectivity.isConnectedWifi(context);
		boolean isStateless = hasWifi || Settings.getLastDriveUpdate() == 0;

		try {
			// Stale partial downloads are removed before any new download starts.
			clearIncompleteDownloads(context);
			final DriveHelper gDrive = SyncAdapter.setup(context, account);

			if (gDrive.loggedIn()) {
				SyncStatusBroadcastReceiver.broadcastUpdate(context,
						5,
						0, 0);
				DebugLog.log(DebugLog.Tag.SYNC, "getting local files");
				// Local rows are keyed by file name; getLocalFiles renames files on collisions so
				// that each name maps to one row where possible.
				HashMap<String, LocalFile> localFilesQueue = getLocalFiles(context, provider, URI);
				int deletables = 0;
				int deletedAndSynced = 0;
				DebugLog.log(DebugLog.Tag.SYNC, localFilesQueue.size()+" items in local database");
				// These counts are used only for the log lines below.
				for (Map.Entry<String, LocalFile> localFileEntry : localFilesQueue.entrySet()) {
					if (localFileEntry.getValue().isDeleted) {
						DebugLog.log(DebugLog.Tag.SYNC, localFileEntry.getKey() + " marked for deletion");
						if (localFileEntry.getValue().isSynced)
							deletedAndSynced++;
						else
							deletables++;
					}
				}
				DebugLog.log(DebugLog.Tag.SYNC, deletables+" items just marked for deletion");
				DebugLog.log(DebugLog.Tag.SYNC, deletedAndSynced+" items marked for deletion and marked as synced");

				ArrayList<RemoteFile> remoteFilesQueue;
				if(isStateless) {
					DebugLog.log(DebugLog.Tag.SYNC, "using stateless syncing");
					remoteFilesQueue = gDrive.listFiles(context, 0);
				} else {
					DebugLog.log(DebugLog.Tag.SYNC, "using stateful syncing");
					long lastUpdate = Settings.getLastDriveUpdate();
					remoteFilesQueue = gDrive.listFiles(context, lastUpdate);
				}

				// get total file count and determine upload limit
				int uploadLimit = getBackupLimit(context);
				DebugLog.log(DebugLog.Tag.SYNC, "upload limit is "+uploadLimit+" files");
				// Each live remote file uses up one unit of the allowance. For example, a limit of
				// 50 with 45 live remote files leaves 5 uploads.
				for(RemoteFile remoteFile : remoteFilesQueue)
					if(!remoteFile.isDeleted()) uploadLimit--;

				// get trashed files and identify expired ones for deletion
				ArrayList<Drive.Files.Delete> deleteDrive = new ArrayList<>(0);
				int count = 0;
				for(RemoteFile remoteFile : remoteFilesQueue) {
					if(remoteFile.isDeleted()) {
						// 30 * 6 days gives 180 days, measured from the remote file's
						// last-modified time.
						if(System.currentTimeMillis() - remoteFile.getLastModified() > TimeUnit.DAYS.toMillis(30*6)) {
							count++;
							try {
								deleteDrive.add(gDrive.getDeleteRequest(
										((DriveRemoteFile)remoteFile).getDriveFile()));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				DebugLog.log(DebugLog.Tag.SYNC, count+" expired trashed files");

				// actual deleting of files
				BatchRequest deleteRequestBatch = gDrive.getBatch();
				for(Drive.Files.Delete delete : deleteDrive) {
					try {
						delete.queue(deleteRequestBatch, new JsonBatchCallback<Void>() {
							@Override
							public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) throws IOException {}
							@Override
							public void onSuccess(Void object, HttpHeaders responseHeaders) throws IOException {}
						});
						if(deleteRequestBatch.size() >= 250)
							deleteRequestBatch.execute();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Sends the remaining deletes; the callbacks ignore both success and failure.
				if(deleteRequestBatch.size() > 0) {
					try {
						deleteRequestBatch.execute();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				count = 0;
				for(RemoteFile remoteFile : remoteFilesQueue)
					if(remoteFile.isDeleted())
						count++;
				DebugLog.log(DebugLog.Tag.SYNC, count+" files in trash");

				// determine which files need uploading
				HashMap<String, LocalFile> uploadQueue = (HashMap<String, LocalFile>) localFilesQueue.clone();
				// Removing every listed remote name leaves the local files that have no
				// counterpart in this listing.
				for(RemoteFile remoteFile : remoteFilesQueue)
					uploadQueue.remove(remoteFile.getFileName());

				// A stateless listing holds every remote file, so it is reconciled directly, and
				// the rest of the queue is uploaded.
				if(isStateless) {
					syncChangesAndPrepareDownloadQueue(context, provider, URI, localFilesQueue, remoteFilesQueue, gDrive);
					processUploadQueue(context, uploadQueue.values(), gDrive, uploadLimit);
				} else {
					// A stateful listing holds only changes since the last update, so a file
					// missing from it may still be on Drive. Synced or deleted entries are
					// dropped, each using up one unit of the limit. The rest are looked up with
					// getExtraFiles, and found files leave the upload queue and also reduce the
					// limit. Reconciliation then runs on the files returned by that lookup.
					ArrayList<LocalFile> uploadList = new ArrayList<>();
					for(Object fileName : uploadQueue.keySet().toArray()) {
						LocalFile localFile = uploadQueue.get(fileName);
						if(localFile.isSynced || localFile.isDeleted) {
							uploadQueue.remove(fileName);
							uploadLimit--;
						}
					}
					uploadList.addAll(uploadQueue.values());
					DebugLog.log(DebugLog.Tag.SYNC, "getting state of "+uploadList.size()+" additional files");
					ArrayList<RemoteFile> uploadRemoteFileQueue = gDrive.getExtraFiles(uploadList, remoteFilesQueue);
					for(RemoteFile remoteFile : uploadRemoteFileQueue)
						if(uploadQueue.remove(remoteFile.getFileName()) != null)
							uploadLimit--;
					syncChangesAndPrepareDownloadQueue(context, provider, URI, localFilesQueue, uploadRemoteFileQueue, gDrive);
					processUploadQueue(context, uploadQueue.values(), gDrive, uploadLimit);
				}
				DebugLog.log(DebugLog.Tag.SYNC, "sync complete");

				SyncAnalytics.INSTANCE.trackSync();
				// The sync time is recorded only after a run whose helper was logged in.
				Settings.setLastSync(System.currentTimeMillis());
				SyncStatusBroadcastReceiver.broadcastSyncedUpdate(context);
			}
			// Duplicate search runs for vault 0 and for each named vault key, whether or not the
			// helper was logged in.
			DuplicateFinder.start(context, 0);
			SparseArray<String> namedVaults = Settings.getVaults();
			for(int i=0; i<namedVaults.size(); i++)
				DuplicateFinder.start(context, namedVaults.keyAt(i));
			return;
		} catch (SyncError e) {
			e.printStackTrace();
			SyncStatusBroadcastReceiver.broadcastSyncCanceled(context);
			return;
		} catch(RemoteException e) {
			e.printStackTrace();
		} catch(NullPointerException e) {
			throw e;
		} catch(RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
		SyncStatusBroadcastReceiver.broadcastSyncCanceled(context);
		} finally {
			if (provider != null)
				provider.release();
		}
	}

	/**
	 * Walks the remote list against the local map by file name. It queues Drive trash and update
	 * requests in batches of at most 250, feeds two status updaters, imports newer remote
	 * versions, and then downloads missing files one by one. It returns the same map it was given.
	 */
	private static HashMap<String, LocalFile> syncChangesAndPrepareDownloadQueue(Context context,
			ContentProviderClient provider,
			Uri URI,
			HashMap<String, LocalFile> localFilesQueue,
			ArrayList<RemoteFile> remoteFilesQueue,
			DriveHelper gDrive)
	throws SyncError {

		DebugLog.log(DebugLog.Tag.SYNC, "start change sync");

		// Sets is_SYNCED on rows that are not yet flagged; the second updater removes rows through
		// deleteViaDriveUpdate instead.
		final AsyncSyncStatusUpdater isSyncedUpdater = new AsyncSyncStatusUpdater(context.getContentResolver()) {
			@Override
			void update(int[] items, ContentResolver cr) {
				ContentValues isSyncedValue = new ContentValues();
				isSyncedValue.put("is_SYNCED", true);
				ContentManager.updateInBulk(cr, isSyncedValue, items);
			}

			@Override
			void updateStatus(LocalFile localFile) {
				if (!localFile.isSynced) {
					try {
						DebugLog.log(DebugLog.Tag.SYNC, "file is now synced");
						importingQueue.put(localFile.ID);
					} catch (InterruptedException e) {
					}
				}
			}
		};

		final AsyncSyncStatusUpdater deletedStatusUpdater = new AsyncSyncStatusUpdater(context.getContentResolver()) {
			@Override
			void update(int[] items, ContentResolver cr) {
				ContentManager.deleteViaDriveUpdate(cr, items);
			}
			@Override
			void updateStatus(LocalFile localFile) {
				try {
					importingQueue.put(localFile.ID);
				} catch (InterruptedException e) {
				}
			}
		};

		// remote files not in local files are downloaded.
		// local files with an older version id are updated from the remote.
		// remote files with an older version id are updated on drive.
		// deleted local files are trashed on drive.
		// files trashed on drive are deleted locally.
		int alreadySynced = 0;
		int localDeleted = 0;
		int localDeletedMarked = 0;
		int deleteDrive = 0;
		int insertLocal = 0;
		int localUpdated = 0;

		int totalToDownload = 0;
		AtomicInteger currentDownloadNumber = new AtomicInteger(0);
		LinkedList<RemoteFile> toDownload = new LinkedList<>();
		// -1 means no download was imported. Otherwise the value is the last-modified time of the
		// last imported file in list order, not necessarily the largest one, and the finally block
		// stores it only in that case.
		long lastDriveUpdate = -1;
		try {
			BatchRequest batchRequest = gDrive.getBatch();
			for (RemoteFile remoteFile : remoteFilesQueue) {
				if (!DriveAccountManager.isLoggedIn()) {
					isSyncedUpdater.finish();
					deletedStatusUpdater.finish();
				}

				LocalFile localFile = localFilesQueue.get(remoteFile.getFileName());
				// Example with equal names: a local version of 3 against a remote version of 5
				// imports the remote change, equal versions only mark the row as synced, and a
				// local 5 against a remote 3 queues a Drive update.
				if (remoteFile.isDeleted()) {
					if (localFile != null) {
						if (!localFile.isDeleted) {
							deletedStatusUpdater.updateStatus(localFile);
							localDeleted++;
						} else {
							localDeletedMarked++;
							isSyncedUpdater.updateStatus(localFile);
						}
					}
				} else if (localFile == null) {
					// sync prepare download
					totalToDownload++;
					DebugLog.log(DebugLog.Tag.SYNC, remoteFile.getFileName() + " to be downloaded");
					toDownload.add(remoteFile);
				} else if (localFile.isDeleted) {
					// sync prepare deletion from drive
					queueDriveDeleteRequest(gDrive, batchRequest, (DriveRemoteFile) remoteFile);
					deleteDrive++;
				} else if (localFile.versionId < remoteFile.getVersionId()) {
					// sync download changes
					importRemoteChange(context, URI, remoteFile, localFile);
					localUpdated++;
					DebugLog.log(DebugLog.Tag.SYNC, "updating database");
				} else if (localFile.versionId == remoteFile.getVersionId()) {
					// already synced
					alreadySynced++;
					isSyncedUpdater.updateStatus(localFile);
				} else {
					queueDriveUpdateRequest(gDrive, batchRequest, remoteFile, localFile);
					insertLocal++;
				}
				// Flushing after each file keeps every batch at 250 requests or fewer.
				batchRequest = processBatchIfFull(gDrive, batchRequest);
			}
			// Sends whatever is still queued after the loop.
			processDriveBatchRequest(batchRequest);

			DebugLog.log(DebugLog.Tag.SYNC, alreadySynced + " already synced, "
					+ localUpdated + " updated locally, "
					+ insertLocal + " updated on drive, "
					+ localDeleted + " deleted locally, "
					+ deleteDrive + " deleted on drive, "
					+ localDeletedMarked + " had delete status updated locally, "
					+ toDownload.size() + " to be downloaded");

			for (RemoteFile remoteFile : toDownload) {
				Callable<Long> downloadTask = buildDownloadTask(context, provider, URI, gDrive,
						totalToDownload, currentDownloadNumber, remoteFile);
				Long result = downloadTask.call();
				if (result != null)
					lastDriveUpdate = result;
				if (!DriveAccountManager.isLoggedIn())
					break;
			}

		} catch (Exception e) {
			// Any exception, including one from a download, ends the remaining work here. The
			// finally block still saves the last drive update, and the updaters are finished
			// below.
			e.printStackTrace();
		} finally {
			if (lastDriveUpdate != -1) { Settings.setLastDriveUpdate(lastDriveUpdate); }
		}
		isSyncedUpdater.finish();
		deletedStatusUpdater.finish();
		return localFilesQueue;
	}

	/**
	 * Builds a task that broadcasts progress, downloads into the vault data directory under the
	 * remote name, and then imports the file of the same name from the download-completed
	 * directory if it exists. The task returns the remote last-modified time when it imports, and
	 * null when it skips, fails or finds no file. The counter rises after each successful
	 * download, even when nothing is imported.
	 */
	private static Callable<Long> buildDownloadTask(final Context contentContext,
			ContentProviderClient provider, Uri URI, final DriveHelper gDrive,
			final int totalToDownload, final AtomicInteger currentDownloadNumber, final RemoteFile remoteFile) {
		Callable<Long> downloadTask = () -> {
			SyncStatusBroadcastReceiver.broadcastUpdate(contentContext,
					2,
					totalToDownload,
					currentDownloadNumber.get());

			File vaultDataDir = Settings.getVaultDataFile(contentContext);
			File tempLocation = new File(vaultDataDir, remoteFile.getFileName());
			// A remote name such as "../x" would resolve outside the vault data directory, so the
			// download is skipped.
			if (!isInsideDirectory(vaultDataDir, tempLocation)) {
				DebugLog.log(DebugLog.Tag.SYNC, "skipping download with invalid file name");
				return null;
			}
			try {
				gDrive.download(remoteFile, tempLocation);
			} catch (SyncError e) {
				return null;
			}
			currentDownloadNumber.getAndIncrement();
			File importName = new File(Settings.getDownloadCompletedDir(App.getContext()), tempLocation.getName());
			if (importName.exists()) {
				MediaItem importItem = new MediaItem(importName, null);
				if (remoteFile.getRestorePath() != null) { importItem.setRestorePath(new File(remoteFile.getRestorePath()), false); }
				if (remoteFile.getCollectionId() != null) { importItem.collectionId = remoteFile.getCollectionId(); }
				if (remoteFile.getOrientation() != null) { importItem.orientation = remoteFile.getOrientation(); }
				importItem.addToVaultDB(provider, true);
				contentContext.getContentResolver().notifyChange(URI, null, false);
				return remoteFile.getLastModified();
			}
			return null;
		};
		return downloadTask;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops "/vault" from
	 * matching "/vault2/x", and it also means the directory itself does not count as inside.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String directoryPath = directory.getCanonicalPath();
		if (!directoryPath.endsWith(File.separator))
			directoryPath += File.separator;
		return file.getCanonicalPath().startsWith(directoryPath);
	}

	/**
	 * Reads every row and keys it by file name. On a collision, it renames the earlier row's file
	 * to a new unique name when that file is writable, and otherwise renames the new row's file.
	 * Each successful rename queues a _data update, and all of them are written in one bulk
	 * update. If a rename fails, only one of the two rows stays in the map under the shared name.
	 */
	private static HashMap<String,LocalFile> getLocalFiles(Context context,
			ContentProviderClient provider, Uri URI) throws RemoteException {
		Cursor localCursor = provider.query(URI, null, null, null, null);
		HashMap<String, LocalFile> result = new HashMap<>();
		final DatabaseHelper.MediaColumnIndex columnsIndex = new DatabaseHelper.MediaColumnIndex(localCursor);
		// On an empty cursor, moveToFirst fails and isAfterLast is true, so an empty map is
		// returned.
		localCursor.moveToFirst();
		ArrayList<Pair<Integer, ContentValues>> updates = new ArrayList<>();
		while (!localCursor.isAfterLast()) {
			LocalFile localFile = new LocalFile(localCursor, columnsIndex);
			String fileName = localFile.filePath.getName();
			LocalFile inMap = result.put(fileName, localFile);
			if(inMap != null) {
				if(inMap.filePath.canWrite()) {
					File newFile = FileHelper.uniqueFile(new File(inMap.filePath.getParentFile(),
							MediaItem.generateUniqueVaultFile().getName()));
					if(inMap.filePath.renameTo(newFile)) {
						inMap.filePath = newFile;
						result.put(inMap.filePath.getName(), inMap);
						ContentValues cv = new ContentValues();
						cv.put("_data", newFile.getAbsolutePath());
						updates.add(new Pair<>(inMap.ID, cv));
					}
				} else {
					File newFile = FileHelper.uniqueFile(new File(localFile.filePath.getParentFile(),
							MediaItem.generateUniqueVaultFile().getName()));
					if(localFile.filePath.renameTo(newFile)) {
						localFile.filePath = newFile;
						result.put(localFile.filePath.getName(), localFile);
						result.put(inMap.filePath.getName(), inMap);
						ContentValues cv = new ContentValues();
						cv.put("_data", newFile.getAbsolutePath());
						updates.add(new Pair<>(localFile.ID, cv));
					}
				}
				// Unless the earlier entry was renamed, the original name ends up mapped to the row
				// with the higher version id.
				if(localFile.versionId < inMap.versionId && inMap.filePath.getName().equals(fileName))
					result.put(fileName, inMap);
			}
			localCursor.moveToNext();
		}
		localCursor.close();
		// The bulk update runs only when at least one file was renamed.
		if(updates.size() > 0)
			ContentManager.bulkUpdate(context, updates);
		return result;
	}

	/**
	 * Returns the count and the total byte length of the trashed entries, in that order.
	 */
	private static Pair<Integer, Long> calculateTrashSize(
			ArrayList<RemoteFile> files) {
		long length = 0;
		int count = 0;
		for(RemoteFile remoteFile : files) {
			if(remoteFile.isDeleted()) {
				count++;
				length += remoteFile.getLength();
			}
		}
		return new Pair<>(count, length);
	}

	/**
	 * With a subscription or an active trial there is no limit; otherwise the limit is the number
	 * read under "items_synced_free", narrowed to int.
	 */
	private static int getBackupLimit(Context context) {
		boolean hasSubscription = Store.hasBackupSubscription(context);
		if(hasSubscription || hasBackupTrial())
			return Integer.MAX_VALUE;
		return (int)TagManagerHelper.getLongBlocking("items_synced_free", 60000L, 50L);
	}

	/**
	 * A trial counts as active when the endless-trial flag is set or Settings reports an active
	 * trial.
	 */
	private static boolean hasBackupTrial() {
		boolean alwaysTrial = TagManagerHelper.getBooleanBlocking("full_trial_endless",
				60000L, true);
		boolean seasonedTrial = Settings.isBackupTrialActiveBlocking();
		return alwaysTrial || seasonedTrial;
	}

	/**
	 * Has a side effect: when the endless-trial flag is false, it starts the backup trial before
	 * reading the trial state. Any one of a subscription, the endless trial, an active trial or
	 * free sync allows the sync.
	 */
	private static boolean hasBackup(Context context) {
		boolean hasSubscription = Store.hasBackupSubscription(context);
		boolean alwaysTrial = TagManagerHelper.getBooleanBlocking("full_trial_endless",
				60000L, true);
		if(!alwaysTrial)
			Settings.startBackupTrial();
		boolean seasonedTrial = Settings.isBackupTrialActiveBlocking();
		boolean freeSync = TagManagerHelper.getBooleanBlocking("enable_free_sync",
				60000L, false);
		return hasSubscription || alwaysTrial || seasonedTrial || freeSync;
	}

	/**
	 * Queues an update carrying the local file's Base64 string; the callbacks only log. If
	 * building the request throws, this file is left out of the batch.
	 */
	private static void queueDriveUpdateRequest(DriveHelper gDrive,
			BatchRequest batchRequest, RemoteFile backupFile,
			LocalFile localFile) {
		try {
			gDrive.getUpdateRequest(backupFile, localFile.getBase64String()).queue(
					batchRequest, new JsonBatchCallback<com.google.api.services.drive.model.File>() {
						@Override
						public void onFailure(GoogleJsonError e,
								HttpHeaders responseHeaders)
								throws IOException {
							DebugLog.log(DebugLog.Tag.SYNC, "failed update because: "+e.getMessage());
						}

						@Override
						public void onSuccess(com.google.api.services.drive.model.File t,
								HttpHeaders responseHeaders)
								throws IOException {
							DebugLog.log(DebugLog.Tag.SYNC, "update successful");
						}
					}
					);
		} catch (IOException e) {
			e.printStackTrace();
		}
		DebugLog.log(DebugLog.Tag.SYNC, "updating drive");
	}

	/**
	 * Moves the file to the Drive trash; onPerformSync permanently deletes trashed files once they
	 * are older than 180 days.
	 */
	private static void queueDriveDeleteRequest(DriveHelper gDrive,
			BatchRequest batchRequest, DriveRemoteFile backupFile) {
		try {
			gDrive.getTrashRequest(backupFile.getDriveFile()).queue(
					batchRequest, new JsonBatchCallback<com.google.api.services.drive.model.File>() {
						@Override
						public void onFailure(GoogleJsonError e,
								HttpHeaders responseHeaders)
						throws IOException {
							DebugLog.log(DebugLog.Tag.SYNC, "failed delete because: " + e.getMessage());
						}

						@Override
						public void onSuccess(com.google.api.services.drive.model.File t,
								HttpHeaders responseHeaders)
						throws IOException {
							DebugLog.log(DebugLog.Tag.SYNC, "delete successful");
						}
					}
					);
		} catch (IOException e) {
			e.printStackTrace();
		}
		DebugLog.log(DebugLog.Tag.SYNC, "deleting from drive");
	}

	/**
	 * Rebuilds the item from the local file with the remote collection, orientation, restore path
	 * and version, and tags it. It then updates the row whose _data matches the local absolute
	 * path, marking it synced and not deleted. On an IOException, the row is left unchanged.
	 */
	private static void importRemoteChange(Context context, Uri contentProvider,
			RemoteFile backupFile, LocalFile localFile) {
		ContentResolver cr = context.getContentResolver();
		try {
			MediaItem importItem = new MediaItem(localFile.getFile(), null);
			importItem.collectionId = backupFile.getCollectionId();
			importItem.orientation = backupFile.getOrientation();
			if (backupFile.getRestorePath() != null) { importItem.setRestorePath(new File(backupFile.getRestorePath()), false); }
			importItem.versionId = backupFile.getVersionId();
			importItem.tagFile(cr);
			ContentValues importValues = importItem.getContentValues();
			importValues.put("is_SYNCED", true);
			importValues.put("is_deleted", false);
			cr.update(contentProvider,
					importValues,
					"_data=?",
					new String[]{localFile.filePath.getAbsolutePath()});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
