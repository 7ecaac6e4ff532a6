/*
 * Coordinates media list state shared across the app: the vaulted and visible folder maps, the
 * current folder, the selection, scan progress, and two background looper threads with their
 * handlers. The constructor stores the context and starts both threads. hide, delete and share
 * each set a one-item selection, show a progress dialog and post a code to the worker handler,
 * which calls back into hideMultiple, deleteMultiple or buildSelectedList. loadList turns database
 * or content provider cursors into folder items and reports progress to the fragments' UI
 * handlers. Per-side running flags keep it from running twice at once for the same side.
 */
package com.wellenor.vault.mediahandlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.wellenor.vault.helpers.AnalyticsHelper;
import com.wellenor.vault.helpers.DatabaseHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vault.helpers.ThreadedBackgroundProcessManager;
import com.wellenor.vaultydev.Config;
import com.wellenor.vaultydev.FoldersActivity;
import com.wellenor.vaultydev.HideService;
import com.wellenor.vaultypro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ListWorker {

	// I need two lists, one for the vaulted items, one for the original items
	static Context context;
	private final static String tag = "Vaulty-ListWorker";

	/**
	 * Both threads are created when the class loads but only started by the constructor, and their
	 * handlers stay null until each thread's run method assigns them.
	 */
	public static Thread ThumbThread = new ImageMakerThread();
	public static Thread ListWorkerThread = new WorkerThread();
	/**
	 * Read together with selectAll, as buildSelectedList does. hide, delete and share reset it to
	 * just the tapped item.
	 */
	public final static CopyOnWriteArraySet<MediaItem> selectedItems = new CopyOnWriteArraySet<MediaItem>();
	public static volatile boolean selectAll = false;
	public static volatile FolderItem currentFolder;
	/**
	 * Cleared and refilled by loadList through FolderItem.putItemInFolder, then summed through
	 * values() for the item count.
	 */
	public final static ConcurrentHashMap<String, FolderItem> vaultedItems = new ConcurrentHashMap<String, FolderItem>();
	public final static CopyOnWriteArraySet<MediaItem> currentMediaItems = new CopyOnWriteArraySet<MediaItem>();
	public final static ConcurrentHashMap<String, FolderItem> visibleItems = new ConcurrentHashMap<String, FolderItem>();
	private static HashMap<String, Integer> numberOfItems = new HashMap<String, Integer>();
	/**
	 * Scan progress from 0 to 1, written as rows-seen divided by total rows and forced to exactly
	 * 1 when a scan ends; waitforVaultToFinishLoading polls for that exact 1.
	 */
	public static volatile float vaultPercentLoaded = 0;
	public static volatile float visiblePercentLoaded = 0;

	private static volatile boolean listBuilderActive = false;

	/**
	 * Set and tested under the ListWorker.class lock in loadList, so only one scan per side runs
	 * at a time.
	 */
	protected static volatile boolean isVaultScannerRunning = false;
	protected static volatile boolean isVisibleScannerRunning = false;

	/**
	 * Assigned from the run methods of WorkerThread and ImageMakerThread on their own threads;
	 * getWorkerHandler and getimageMaker wait for them.
	 */
	static Handler workerHandler, imageMaker;

	// with selectAll set, the selected set holds the excluded items, so the
	// adapter's remaining items are returned; null if a build is already running
	static CopyOnWriteArraySet<MediaItem> buildSelectedList(
			CopyOnWriteArraySet<MediaItem> selecteditems, boolean selectAll,
			MediaItemAdapter listAdapter) {
		CopyOnWriteArraySet<MediaItem> itemsNotSelected = null;
		itemsNotSelected = selecteditems;
		// Example: the adapter holds A, B and C, the selection is {B} and selectAll is true, so
		// the result is {A, C}. With selectAll false, the passed set itself is returned unchanged.
		if (selectAll && !listBuilderActive) {
			listBuilderActive = true;
			itemsNotSelected = new CopyOnWriteArraySet<MediaItem>();
			int length = listAdapter.getCount();
			for (int i = 0; i < length; i++) {
				MediaItem mi = null;
				// A position whose lookup throws is skipped, as is a null item.
				try {
					mi = listAdapter.getItem(i);
				} catch (Exception e) {
				}
				if (mi != null) {
					if (!selecteditems.contains(mi)) {
						itemsNotSelected.add(mi);
					}
				}
			}
			listBuilderActive = false;
		} else if (selectAll && listBuilderActive) {
			itemsNotSelected = null;
		}

		return itemsNotSelected;
	}

	/**
	 * Asks for confirmation first. Only the positive button posts code 12, with the dialog as its
	 * object, to the front of the worker queue, where WorkerHandler routes it to deleteMultiple.
	 */
	public static void delete(final Context context, final MediaItem item) {
		LogMethods.logMethod(tag);
		selectAll = false;
		selectedItems.clear();
		selectedItems.add(item);
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(String.format(
				context.getString(R.string.delete_n_items),
				selectedItems.size()));
		builder.setMessage(context.getString(R.string.are_you_sure_delete));
		builder.setCancelable(true);
		builder.setPositiveButton(context.getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						LogMethods.logMethod(tag);
						pd.setTitle(context.getString(R.string.deleting_item));
						// stop the viewer
						if (ZoomActivity.loadImage(1)
								|| !(context instanceof ZoomActivity))
							;
						else
							((ZoomActivity) context).finish();
						if (item.vaulted)
							pd.setMessage(String
									.format(context
											.getString(R.string.deleting_n_items_from_vault),
											selectedItems.size()));
						else
							pd.setMessage(String
									.format(context
											.getString(R.string.deleting_n_items_from_gallery),
											selectedItems.size()));
						// A failure to show the dialog is swallowed, so the delete message is
						// still posted.
						try {
							pd.show();
						} catch (Exception e) {
						}

						ListWorker
								.getWorkerHandler()
								.sendMessageAtFrontOfQueue(
										Message.obtain(null,
												12, pd));
						AnalyticsHelper.trackButton("Delete, delete", "press");
					}
				});
		builder.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						LogMethods.logMethod(tag);
						dialog.cancel();
						AnalyticsHelper.trackButton("Delete, Cancel", "press");
					}
				});
		builder.create();
		builder.show();

	}

	/**
	 * Runs on the worker thread. A null list means another selection build is in progress, and
	 * then nothing is deleted and the selection is kept. Vaulted folders delete through the
	 * writable database and others through the content resolver. Afterwards both folder views
	 * refresh on their UI threads, so currentFolder and both views must be set.
	 */
	static void deleteMultiple(MediaItemAdapter itemAdapter,
			ProgressDialog progressDialog, DatabaseHelper databaseHelper) {
		Set<MediaItem> items = buildSelectedList(selectedItems, selectAll, itemAdapter);
		if (items != null) {
			HideService.deleteItems(context, currentFolder.vaulted ? databaseHelper
					.getWritableDatabase() : context.getContentResolver(),
					items, progressDialog, GalleryFragment.uiHandler);
			selectedItems.clear();
			FoldersActivity.folderViewGallery.context
					.runOnUiThread(new Runnable() {
						public void run() {
							FoldersActivity.folderViewGallery.refreshAdapter();
						}
					});
			FoldersActivity.folderViewVault.context
					.runOnUiThread(new Runnable() {
						public void run() {
							FoldersActivity.folderViewVault.refreshAdapter();
						}
					});
		}
	}

	/**
	 * Polls every 50 ms until the thumbnail thread has published its handler, so it blocks for as
	 * long as that thread has not started. An interrupt is printed and the wait continues.
	 */
	protected static Handler getimageMaker() {
		while (imageMaker == null)
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		return imageMaker;
	}

	public static HashMap<String, Integer> getSizes() {
		return numberOfItems;
	}

	public static Handler getWorkerHandler() {
		while (workerHandler == null)
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		return workerHandler;
	}

	/**
	 * Unlike delete, there is no confirmation. Code 11 goes straight to the front of the worker
	 * queue and reaches hideMultiple, and the dialog text follows the direction chosen by
	 * item.vaulted.
	 */
	public static void hide(final Context context, final MediaItem item) {
		LogMethods.logMethod(tag);
		selectedItems.clear();
		selectedItems.add(item);
		selectAll = false;
		ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		pd.setTitle(item.vaulted ? context.getString(R.string.unhiding_item)
				: context.getString(R.string.hiding_item));
		if (item.vaulted)
			pd.setMessage(String.format(
					context.getString(R.string.moving_n_items_back_to_gallery),
					selectedItems.size()));
		else
			pd.setMessage(String.format(
					context.getString(R.string.moving_n_items_to_vault),
					selectedItems.size()));
		try {
			pd.show();
		} catch (Exception e) {
		}
		ListWorker.getWorkerHandler().sendMessageAtFrontOfQueue(
				Message.obtain(null, 11, pd));
	}

	/**
	 * The direction comes from currentFolder.vaulted: a vaulted folder unhides and scans, any
	 * other hides and queues. Both use the writable database, and a null list skips the work and
	 * keeps the selection.
	 */
	static void hideMultiple(MediaItemAdapter itemAdapter,
			ProgressDialog progressDialog, DatabaseHelper databaseHelper) {
		CopyOnWriteArraySet<MediaItem> items = buildSelectedList(selectedItems,
				selectAll, itemAdapter);
		if (items != null) {
			if (currentFolder.vaulted)
				HideService.unhideAndScan(context,
						databaseHelper.getWritableDatabase(), items,
						progressDialog, GalleryFragment.uiHandler);
			else
				HideService.hideAndQueue(context,
						databaseHelper.getWritableDatabase(), items,
						progressDialog, GalleryFragment.uiHandler, false);

			selectedItems.clear();
			FoldersActivity.folderViewGallery.context
					.runOnUiThread(new Runnable() {
						public void run() {
							FoldersActivity.folderViewGallery.refreshAdapter();
						}
					});
			FoldersActivity.folderViewVault.context
					.runOnUiThread(new Runnable() {
						public void run() {
							FoldersActivity.folderViewVault.refreshAdapter();
						}
					});
		}
	}

	public static void loadList(final Context context, final boolean inVault,
			boolean forceScan) {
		LogMethods.logMethod(tag);
		boolean needsLoading;
		// The check and the set of the running flag happen under one lock, so a concurrent caller
		// for the same side sees the flag set and returns without scanning.
		synchronized (ListWorker.class) {
			if (inVault) {
				needsLoading = !isVaultScannerRunning;
			} else
				needsLoading = !isVisibleScannerRunning;
			if (needsLoading) {
				if (inVault)
					isVaultScannerRunning = true;
				else
					isVisibleScannerRunning = true;
			}
		}

		if (needsLoading) {

			if (GalleryFragment.uiHandler!=null)
			Message.obtain(GalleryFragment.uiHandler,
					9).sendToTarget();

			// Rescans only when that side's map is empty or a scan is forced. Otherwise only code
			// 9 is posted and the flag is cleared.
			if ((inVault ? vaultedItems : visibleItems).size() == 0
					|| forceScan) {
				long time = System.currentTimeMillis();

				DatabaseHelper db = null;
				ArrayList<Cursor> cursors = null;
				if (inVault) {
					db = DatabaseHelper.getDatabaseHelper(context);
					cursors = new ArrayList<Cursor>();
					cursors.add(db.getMediaCursor());
				} else
					cursors = DatabaseHelper.getContentProviderCursors(context);

				if (cursors == null) {
					cursors = new ArrayList<Cursor>();
				}

				// Example: two cursors with 30 and 70 rows give 100. After the 25th row, progress
				// is 0.25 if that row is kept. Every row advances the count, but progress is only
				// written for kept rows.
				float maxCount = 0;
				long tempSize =0;
				for (Cursor cursor : cursors) {
					if (cursor != null) {
						maxCount += cursor.getCount();
					}
				}

				(inVault ? vaultedItems : visibleItems).clear();
				ConcurrentHashMap<String, FolderItem> folders = inVault ? vaultedItems
						: visibleItems;

				float currentCount = 0;
				for (Cursor c : cursors) {
					if (c != null) {
						DatabaseHelper.MediaColumnIndex cIndex = new DatabaseHelper.MediaColumnIndex(c);

						// An exception ends the rows of this cursor only. The cursor is still
						// closed and the next cursor is read.
						try {
							// build the list of Media items

							if (c.moveToFirst())
								do {
									currentCount++;
									MediaItem mi = new MediaItem(c, inVault,
											cIndex);
									if (mi.getFileExists()) {
										// Visible rows with an empty MIME type are dropped, while
										// vaulted rows are kept whatever their type.
										if (!mi.getMime().equals("")
												|| inVault) {
											// Items are grouped by the parent directory of their
											// original path, for example /sdcard/DCIM/a.jpg goes
											// under /sdcard/DCIM.
											String min = new File(mi.getOriginalPath())
													.getParent();
											FolderItem.putItemInFolder(min,
													mi, inVault);
											if (inVault)
												vaultPercentLoaded = currentCount/maxCount;
											else
												visiblePercentLoaded = currentCount/maxCount;
											tempSize += mi.getSize();
											FoldersFragment folderView = inVault?FoldersActivity.folderViewVault:FoldersActivity.folderViewGallery;
											if (folderView!=null && folderView.uiHandler!=null)
												Message.obtain(
														folderView.uiHandler,
														8, mi)
														.sendToTarget();
										}
									}
								} while (c.moveToNext());
						} catch (Exception e) {

						}
						c.close();
					}
				}

				if (db != null) {
					db.close();
				}

				// Set to 1 even when no rows were read, so a waiting caller still returns.
				if (inVault)
					vaultPercentLoaded = 1;
				else
					visiblePercentLoaded = 1;

				if (GalleryFragment.uiHandler!=null)
				Message.obtain(GalleryFragment.uiHandler,
						0).sendToTarget();
				FoldersFragment folderView = inVault?FoldersActivity.folderViewVault:FoldersActivity.folderViewGallery;
				if (folderView!=null && folderView.uiHandler!=null)
				Message.obtain(folderView.uiHandler,
						0).sendToTarget();

				int size = 0;
				Collection<FolderItem> vitems = folders.values();
				for (FolderItem item : vitems) {
					size += item.size();
				}
				AnalyticsHelper.trackEvent("stats", "list item count",
						inVault ? "vaulted" : "visible", size);
				AnalyticsHelper.trackEvent("stats",
						"list loading time in ms",
						inVault ? "vaulted" : "visible",
						(int) (System.currentTimeMillis() - time));
			}

			// Cleared whether or not a scan ran, so the next call can load again.
			if (inVault)
				isVaultScannerRunning = false;
			else
				isVisibleScannerRunning = false;
		}
	}

	public static void loadListThreaded(final Context context,
			final boolean inVault) {
		loadListThreaded(context, inVault, false);
	}

	/**
	 * Queued with priority 9 on the background manager. The unlocked flag check only avoids a
	 * redundant call; loadList checks again under the lock.
	 */
	public static void loadListThreaded(final Context context,
			final boolean inVault, final boolean forceScan) {
		ThreadedBackgroundProcessManager.PriorityRunnable test = new ThreadedBackgroundProcessManager.PriorityRunnable(
				9) {
			public void run() {
				boolean needsLoading;
				if (inVault) {
					needsLoading = !ListWorker.isVaultScannerRunning;
				} else
					needsLoading = !ListWorker.isVisibleScannerRunning;
				if (needsLoading) {
					ListWorker.loadList(context, inVault, forceScan);
				}
			}
		};
		ThreadedBackgroundProcessManager.addTask(test);
	}

	public static void share(final Context context, final MediaItem item) {
		LogMethods.logMethod(tag);
		// With operating mode 0, a toast is shown and nothing is shared. Otherwise code 17 reaches
		// WorkerHandler's share case.
		if (Config.OPERATING_MODE != 0) {
			selectedItems.clear();
			selectedItems.add(item);
			selectAll = false;
			ProgressDialog pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setCancelable(false);
			pd.setTitle("Preping to share");
			if (item.vaulted)
				pd.setMessage(String.format(context
						.getString(R.string.gallery), selectedItems.size()));
			else
				pd.setMessage(String.format(context.getString(R.string.vault),
						selectedItems.size()));
			try {
				pd.show();
			} catch (Exception e) {
			}
			ListWorker.getWorkerHandler().sendMessageAtFrontOfQueue(
					Message.obtain(null, 17, pd));
		} else {
			Toast.makeText(context,
					context.getString(R.string.hidden_image_sharing_is_pro),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * vaultPercentLoaded starts at 0, so this waits for a vault scan to finish, checking every 100
	 * ms and ignoring interrupts.
	 */
	public static void waitforVaultToFinishLoading() {
		while (vaultPercentLoaded != 1) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Each instance overwrites the shared static context. Threads that are already alive are left
	 * alone; the worker thread runs one step above minimum priority and the thumbnail thread at
	 * minimum.
	 */
	public ListWorker(Context con) {
		LogMethods.logMethod(tag);
		context = con;
		if (!ListWorkerThread.isAlive()) {
			ListWorkerThread.setPriority(Thread.MIN_PRIORITY + 1);
			ListWorkerThread.start();
		}
		if (!ThumbThread.isAlive()) {
			ThumbThread.setPriority(Thread.MIN_PRIORITY);
			ThumbThread.start();
		}
	}
}
