/*
 * Feeds a list of file paths to the Android media scanner and disconnects once each path has
 * reported back, optionally queuing a background task after each completion. Both constructors
 * connect at once through scan(); scanning starts in onMediaScannerConnected and completions are
 * counted in onScanCompleted.
 */
package com.wellenor.vaultydev;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.wellenor.vault.helpers.ThreadedBackgroundProcessManager;

import java.util.ArrayList;

public class MediaScannerWrapper implements MediaScannerConnection.MediaScannerConnectionClient {
//private values
	private final ArrayList<String> mPaths;
	private final MediaScannerConnection mConnection;
	private final ThreadedBackgroundProcessManager.PriorityRunnable doAfterScan; 
	private int mCompleted;

//constructor
	public MediaScannerWrapper(Context context, ArrayList<String> files) {
		mPaths = files;
		mConnection = new MediaScannerConnection(context, this);
		doAfterScan = null;
		scan();
	}
	
	public MediaScannerWrapper(Context context, ArrayList<String> files, ThreadedBackgroundProcessManager.PriorityRunnable pr) {
		doAfterScan = pr;
		mPaths = files;
		mConnection = new MediaScannerConnection(context, this);
		scan();
	}

//public methods
	@Override
	public void onMediaScannerConnected() {
		synchronized (this) {
			mCompleted = 0;
		}
		// With no paths, no completion callback would ever arrive to disconnect, so it disconnects
		// here.
		if (mPaths.isEmpty()) {
			mConnection.disconnect();
			return;
		}
		for (String path : mPaths)
			mConnection.scanFile(path, "*/*");
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Queued once per completed file, so three paths queue the task three times.
		if ( doAfterScan != null )
		{
			ThreadedBackgroundProcessManager.addTask( doAfterScan );
		}
		synchronized (this) {
			// With three paths the connection closes on the third callback; the lock keeps the
			// counter consistent across callbacks.
			if (++mCompleted >= mPaths.size())
				mConnection.disconnect();
		}
	}

//public methods
	public void scan() {
		mConnection.connect();
	}
}
