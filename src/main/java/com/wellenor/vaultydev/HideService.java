/*
 * Runs batch operations on sets of MediaItems (delete, vault, unvault, prepare for sharing) from
 * static helpers, and ends each batch through hideProgressDialog. Each helper sends one what-13
 * Message per item, with arg1 as the 1-based position, arg2 as the total and obj as the
 * ProgressDialog; shareFiles limits these to one per 50 ms. Most helpers then broadcast
 * ACTION_MEDIA_MOUNTED for external storage. As a started service, it runs one low-priority thread
 * that prunes the .sdata folder and calls finishHidingItems. When both report success, the thread
 * cancels the repeating alarm from setToLaunchLater, then calls stopSelf. The static haltService
 * flag is set by unhideAndScan while it runs, and finishHidingItems skips work while the flag is
 * set.
 */
package com.wellenor.vaultydev;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.wellenor.vault.helpers.DatabaseHelper;
import com.wellenor.vault.helpers.FileHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vault.mediahandlers.FolderItem;
import com.wellenor.vault.mediahandlers.ListWorker;
import com.wellenor.vault.mediahandlers.MediaItem;
import com.wellenor.vaultypro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class HideService extends Service {

	private final static String tag = "Vaulty-HideService";

	/**
	 * Volatile because the cleaner thread reads it while unhideAndScan sets it on another thread.
	 */
	public static volatile boolean haltService = false;

	private static PendingIntent createIntent(final Context context) {
		LogMethods.logMethod(tag);
		final Intent cleanupIntent = new Intent(context, HideService.class);
		// Same component, request code 0 and flags on every call, so the PendingIntent from
		// onCreate's thread matches the one scheduled and am.cancel can find the alarm.
		final PendingIntent cleanupPendingIntent = PendingIntent.getService(context, 0, cleanupIntent, PendingIntent.FLAG_IMMUTABLE);
		return cleanupPendingIntent;
	}

	public static void deleteItems(final Context context, final Object db, final Set<MediaItem> selectedItems, final ProgressDialog pd, final Handler guiHandler) {
		// The first delete is passed false; after any delete succeeds, every later call is passed
		// true.
		boolean needToUpdateScanner = false;
		int pos = 1;
		final int count = selectedItems.size();
		for (final MediaItem mi : selectedItems) {
			if (mi.delete(db, needToUpdateScanner)) {
				needToUpdateScanner = true;
			}
			// For three items this sends positions 1/3, 2/3 and 3/3.
			guiHandler.sendMessage(Message.obtain(null, 13, pos++, count, pd));
		}
		hideProgressDialog(context, guiHandler, pd, false);
		if (needToUpdateScanner) {
			// The media broadcast is sent only if at least one delete succeeded.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	public static boolean finishHidingItems(final Context context, final DatabaseHelper dbhelper) {
		// Stays true when halted or when no vaulted items exist.
		boolean success = true;
		if (!haltService) {
			// Reloads the lists so vaultedItems is current before each file is obscured.
			ListWorker.loadList(context, true, false);
			final SQLiteDatabase db = dbhelper.getWritableDatabase();
			for (final FolderItem folder : ListWorker.vaultedItems.values()) {
				final HashSet<MediaItem> items = folder.getItems();
				int i = 0;
				for (final MediaItem file : items) {
					i++;
					// The flag is checked again per file; once set, the remaining files are
					// skipped without setting success to false.
					if (!haltService) {
						try {
							boolean worked = file.obscureFile(context, db);
							if (!worked) {
								success = false;
							}
						} catch (Exception e) {
							success = false;
						}
					}
				}
			}
			db.close();
		}
		return success;
	}

	public static boolean hideAndQueue(final Context context, final SQLiteDatabase db, final CopyOnWriteArraySet<MediaItem> selectedItems, final ProgressDialog pd, final Handler backgroundHandler, boolean canRunFromAnyContext) {
		boolean perfectSuccess = true;
		final int count = selectedItems.size();
		int pos = 1;
		// One InsertHelper on the Media table and its column index are shared by every item, and
		// closed after the loop.
		final DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "Media");
		final DatabaseHelper.MediaColumnIndex cIndex = new DatabaseHelper.MediaColumnIndex(ih);
		// A null context turns off content-provider removal, dialog hiding and the broadcast;
		// vaulting and progress messages still run.
		final ContentResolver cr = context != null ? context.getContentResolver() : null;
		for (final MediaItem item : selectedItems) {
			// The id is read before vault() and used to remove the item from the provider only
			// when vaulting succeeded.
			final int id = item.getId();
			boolean didHide = item.vault(ih, cIndex);
			if (!didHide) {
				perfectSuccess = false;
			} else if (cr != null) {
				MediaItem.removeFromContentProvider(cr, id, item.uri, false);
			}
			if (backgroundHandler != null) {
				Message.obtain(backgroundHandler, 13, pos++, count, pd).sendToTarget();
			}
		}
		ih.close();
		// The dialog is closed only when dialog, context and handler are all present;
		// canRunFromAnyContext is forwarded as shouldWaitForBackgroundScan.
		if (pd != null && context != null && backgroundHandler != null) {
			hideProgressDialog(context, backgroundHandler, pd, canRunFromAnyContext);
		}
		if (context != null) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
		return perfectSuccess;
	}

	public static void hideProgressDialog(final Context context, final Handler guiHandler, final ProgressDialog pd, final boolean shouldWaitForBackgroundScan) {
		LogMethods.logMethod(tag);
		// In the waiting branch, message 18 is sent first, and a FileHelper.CustomReceiver
		// registered for file-scheme ACTION_MEDIA_SCANNER_FINISHED receives the handler and
		// dialog.
		if (shouldWaitForBackgroundScan) {
			guiHandler.sendMessage(Message.obtain(null, 18, pd));
			final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			intentFilter.addDataScheme("file");
			final BroadcastReceiver receiver = new FileHelper.CustomReceiver(guiHandler, pd);
			context.registerReceiver(receiver, intentFilter);
			try {
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			} catch (SecurityException e) {
				// If the broadcast throws SecurityException, the receiver is removed and message
				// 14 goes out, the same as the non-waiting branch.
				context.unregisterReceiver(receiver);
				guiHandler.sendMessage(Message.obtain(null, 14, pd));
			}
		} else {
			guiHandler.sendMessage(Message.obtain(null, 14, pd));
		}
	}

	public static void setToLaunchLater(final Context context) {
		LogMethods.logMethod(tag);
		final PendingIntent cleanupPendingIntent = createIntent(context);
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final long failsafe = System.currentTimeMillis() + (5 * 60 * 1000l); // 5 minutes from now
		final long period = 15 * 60 * 1000l; // 15 Minutes
		// RTC alarms do not wake the device; the first fires about five minutes out, then roughly
		// every fifteen minutes, and the service is also started at once.
		alarmManager.setInexactRepeating(AlarmManager.RTC, failsafe, period, cleanupPendingIntent);
		context.startService(new Intent(context, HideService.class));
	}

	public static ArrayList<String> shareFiles(final Set<MediaItem> selectedItems, final ProgressDialog pd, final Handler guiHandler) {
		final ArrayList<String> filePaths = new ArrayList<String>();
		boolean isSdCardFull = false;
		final int totalCountOfFilesShoot = selectedItems.size();
		long lastReported = 0;
		int p = 0;
		for (final MediaItem mi : selectedItems) {
			p++;
			String mData = mi.getFilePath();
			// Files ending in .vdata are moved into .sdata under their display name; all others
			// are shared from their current path.
			if (mData.endsWith(".vdata")) {
				// Move it to the shared folder under its real name so that it shares correctly.
				final String mName = mi.getName();
				final String dstPath = Settings.getVaultLocation() + "/.sdata/" + mName;
				final File srcFile = new File(mData);
				final File dstFile = new File(dstPath);
				File shrFile = null;
				try {
					shrFile = FileHelper.moveFile(srcFile, dstFile, false, false, null);
				} catch (final Exceptions.NoSpaceLeft e) {
					// On a full card the file is left out of the result, and message 19 is sent
					// once after the loop.
					isSdCardFull = true;
				}
				if (shrFile != null) {
					mData = shrFile.getPath();
					filePaths.add(mData);
				}
			} else {
				filePaths.add(mData);
			}
			// Updates are throttled: items finished within 50 ms of the last report send nothing,
			// so the final position may go unreported.
			if (System.currentTimeMillis() - lastReported > 50L) {
				guiHandler.sendMessage(Message.obtain(null, 13, p, totalCountOfFilesShoot, pd));
				lastReported = System.currentTimeMillis();
			}
		}
		// A null context is safe here because the non-waiting branch never uses it.
		hideProgressDialog(null, guiHandler, pd, false);
		if (isSdCardFull) {
			Message.obtain(guiHandler, 19).sendToTarget();
		}
		return filePaths;
	}

	public static void unhideAndScan(final Context context, final SQLiteDatabase db, final Set<MediaItem> selectedItems, final ProgressDialog pd, final Handler guiHandler) {
		boolean perfectSuccess = true;
		// Set for the whole batch so finishHidingItems on the cleaner thread leaves files alone
		// meanwhile.
		HideService.haltService = true;
		final int totalCountOfFilesShoot = selectedItems.size();
		int filesProcessed = 1;
		// The fallback folder is DCIM/Camera beside the vault's parent, so a vault at
		// /sdcard/Vault gives /sdcard/DCIM/Camera.
		final File failedUnvaultLocation = new File(new File(Settings.getVaultLocation(context.getApplicationContext()))
				.getParent(), "/DCIM/Camera");
		for (final MediaItem unhiddenItem : selectedItems) {
			try {
				boolean didUnvault = unhiddenItem.unvault(db);
				if (!didUnvault) {
					// Try again in the camera folder
					unhiddenItem.originalPath = new File(failedUnvaultLocation, new File(unhiddenItem.originalPath).getName()).toString();
					if (!unhiddenItem.unvault(db)) {
						perfectSuccess = false;
					}
				}
			} catch (final Exceptions.NoSpaceLeft e) {
				perfectSuccess = false;
			}
			// Progress is reported for every item, whether or not it succeeded.
			Message.obtain(guiHandler, 13, filesProcessed++, totalCountOfFilesShoot, pd).sendToTarget();
		}
		hideProgressDialog(context, guiHandler, pd, false);
		if (!perfectSuccess) {
			Message.obtain(guiHandler, 19).sendToTarget();
		}
		HideService.haltService = false;
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}

	@Override
	public IBinder onBind(final Intent intent) {
		LogMethods.logMethod(tag);
		// Returning null means the service cannot be bound; it only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		LogMethods.logMethod(tag);
		Config.OPERATING_MODE = getResources().getInteger(R.integer.free_stocks_or_beta);
		final Thread cleaner = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Context context = getApplicationContext();
					final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					final File f = new File(Settings.getVaultLocation(context) + "/.sdata/");
					// The cutoff passed to deleteTree is five minutes before now.
					final boolean allSharedFilesDeleted = FileHelper.deleteTree(f, System.currentTimeMillis() - 5 * 60 * 1000, true, false);
					boolean allPendingFilesProcessed = false;
					try {
						final DatabaseHelper dbhelper = DatabaseHelper.getDatabaseHelper(context);
						final SQLiteDatabase db = dbhelper.getWritableDatabase();
						// finishHidingItems opens and closes its own writable database from the
						// same helper.
						allPendingFilesProcessed = HideService.finishHidingItems(getApplicationContext(), dbhelper);
						db.close();
						dbhelper.close();
					} catch (final Exception e) {
						e.printStackTrace();
					}
					// If either step falls short, the alarm is kept and the cleanup runs again on
					// its next firing.
					if (allSharedFilesDeleted && allPendingFilesProcessed) {
						am.cancel(createIntent(context));
					}
				} catch (final Exception e) {
				}
				// Reached even after the outer catch swallows an exception, so the service always
				// stops itself once the pass ends.
				stopSelf();
			}
		});
		// Minimum priority keeps the cleanup from competing with foreground work.
		cleaner.setPriority(Thread.MIN_PRIORITY);
		cleaner.start();
	}
}
