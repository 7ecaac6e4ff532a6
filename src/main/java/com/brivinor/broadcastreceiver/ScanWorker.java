package com.brivinor.broadcastreceiver;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.brivinor.lightspeed.Scanners;
import com.brivinor.permission.RuntimePermissions;
import com.brivinor.storage.Storage;

public class ScanWorker extends Worker {

	private static final String TAG = ScanWorker.class.getSimpleName();

	public ScanWorker ( Context context, WorkerParameters parameters ) {
		super( context, parameters );
	}

	public static void startWorker () {
		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder( ScanWorker.class );
		// REPLACE cancels any pending or running "scan" request, so at most one request under that
		// name is kept.
		WorkManager.getInstance().enqueueUniqueWork( "scan", ExistingWorkPolicy.REPLACE, builder.build() );
	}

	private static void scan ( Context context ) {
		if ( RuntimePermissions.hasStoragePermissions( context ) ) {
			// The scan runs on its own low-priority thread, so doWork reports success before
			// scanning finishes.
			Thread t = new Thread( () -> Scanners.runScanners( context, true ), "cleaner" );
			t.setPriority( Thread.MIN_PRIORITY );
			t.start();
		}
		// The write-mode cache is cleared even when storage permission is missing.
		Storage.clearWriteModeCache();
	}

	@Override
	public Result doWork () {
		scan( getApplicationContext() );
		return Result.success();
	}
}
