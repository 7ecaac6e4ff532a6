/*
 * Carries out background work on the list worker thread according to the message code: thumbnail
 * loading with a fallback to the thumbnail thread, hide or unhide, delete, share, rotate, and
 * forwarding code 0 to the gallery UI. Hide, delete and share read ListWorker's selection through
 * buildSelectedList, so the selection must be set before the message is posted, as ListWorker's
 * entry points do. The database helper is created once by WorkerThread and used for writes to
 * vaulted items.
 */
package com.wellenor.vault.mediahandlers;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.wellenor.vault.helpers.DatabaseHelper;
import com.wellenor.vault.helpers.FileHelper;
import com.wellenor.vaultydev.Config;
import com.wellenor.vaultydev.HideService;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

class WorkerHandler extends Handler {
	final WorkerThread owner;
	private final DatabaseHelper databaseHelper;
	
	WorkerHandler(WorkerThread newOwner, DatabaseHelper databaseHelper) {
		owner = newOwner;
		this.databaseHelper = databaseHelper;
	}

	@Override
	public void handleMessage(Message msg) {
		if (Config.LOG_METHODS) {
			Log.v("Vaulty-ListWorker", "public void handleMessage(Message msg) {");
			Log.v("Vaulty-ListWorker", "WorkerThread msg what = " + msg.what + ", arg1 = "
					+ msg.arg1 + ", arg2 = " + msg.arg2);
		}

		switch (msg.what) {
		case 6:
			MediaItem mItem = (MediaItem) msg.obj;
			// A cached thumbnail is announced to the gallery UI at the front of its queue.
			// Otherwise code 1 asks the thumbnail thread to build one only if none is loaded yet.
			if (mItem.loadThumbnail()) {
				GalleryFragment.uiHandler
						.sendMessageAtFrontOfQueue(Message.obtain(null,
								3, mItem));
			} else{
				ListWorker.imageMaker.sendMessageAtFrontOfQueue(Message.obtain(null,
						1, mItem));
			}
			break;
		case 11:
			ListWorker.hideMultiple(GalleryFragment.mediaItemAdapter,
					(ProgressDialog) msg.obj, databaseHelper);
			break;
		case 12:
			ListWorker.deleteMultiple(GalleryFragment.mediaItemAdapter,
					(ProgressDialog) msg.obj, databaseHelper);
			break;	
		case 17:
			Set<MediaItem> items = ListWorker.buildSelectedList(
					ListWorker.selectedItems, ListWorker.selectAll,
					GalleryFragment.mediaItemAdapter);
			// Null means another selection build is running, and then nothing is shared.
			if (items != null) {
				ArrayList<String> filesToMove = HideService.shareFiles(items,
						(ProgressDialog) msg.obj, GalleryFragment.uiHandler);
				ArrayList<Uri> uriList = new ArrayList<Uri>();
				String theOverallMIMEtype = null;
				for (String path : filesToMove) {
					File file = new File(path);
					// Every shared file's modification time is set to now before its type is read.
					file.setLastModified(System.currentTimeMillis());
					
					String theMIMEtype = FileHelper.getMimeType(file.getPath());
					if(theOverallMIMEtype!=null) {
						if(!theOverallMIMEtype.equals("multipart/mixed")){
							if(theOverallMIMEtype.equals(theMIMEtype))
								;
							else{
								String theOverallMIMEcategory = FileHelper.getMimeType(theOverallMIMEtype);
								String theMIMEcategory = FileHelper.getMimeType(theMIMEtype);
								if(!theOverallMIMEcategory.equals(theMIMEcategory))
									theOverallMIMEtype = "multipart/mixed";
								else
									theOverallMIMEtype = theOverallMIMEcategory + "/*";
							}
						}
					}
					else
						theOverallMIMEtype = theMIMEtype;

					uriList.add(Uri.fromFile(file));
				}
				HideService.setToLaunchLater(ListWorker.context);
				Intent shareIntent = new Intent();
				// With an empty list, the intent gets no action, type or stream, yet the chooser
				// is still started.
				if (uriList.size() > 1) {
					shareIntent
							.setAction(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.setType(theOverallMIMEtype);
					shareIntent.putParcelableArrayListExtra(
							Intent.EXTRA_STREAM, uriList);
				} else if (uriList.size() == 1) {
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType(theOverallMIMEtype);
					shareIntent.putExtra(Intent.EXTRA_STREAM,
							uriList.get(0));
				}
				try {
					ListWorker.context.startActivity(Intent.createChooser(shareIntent,
							"Share Content"));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(ListWorker.context, "No way to share image.",
							Toast.LENGTH_LONG).show();
				}
			}					
			break;
		case 16:
			MediaItem mItem2 = (MediaItem) msg.obj;
			SQLiteDatabase db = null;
			ContentResolver cr = null;
			// Vaulted items get the writable database and other items get the content resolver;
			// the other argument stays null. arg2 is passed through unchanged.
			if(mItem2.vaulted)
				db = databaseHelper.getWritableDatabase();
			else
				cr = ListWorker.context.getContentResolver();
			mItem2.rotate(msg.arg2, db, cr);
			break;
		case 0:
			Message.obtain(GalleryFragment.uiHandler,
					0).sendToTarget();
			break;
		// Any other code treats the object as a MediaItem. An existing file loads its thumbnail or
		// falls back to the thumbnail thread, and a missing file is removed from the map for its
		// side.
		default:
			MediaItem mi = (MediaItem) msg.obj;
			if (mi.getFileExists()) {
				if (!mi.loadThumbnail()) {
					Message.obtain(ListWorker.imageMaker,
							1, mi).sendToTarget();
				}
			} else {
				if (mi.vaulted) {
					ListWorker.vaultedItems.remove(mi);
				} else
					ListWorker.visibleItems.remove(mi);
			}
		}
	}
}
