/*
 * Runs the list worker's looper: it creates a DatabaseHelper from ListWorker.context, publishes a
 * WorkerHandler for getWorkerHandler, then loops forever.
 */
package com.wellenor.vault.mediahandlers;

import android.os.Looper;

import com.wellenor.vault.helpers.DatabaseHelper;
import com.wellenor.vault.helpers.LogMethods;

class WorkerThread extends Thread {
	@Override
	public void run() {
		LogMethods.logMethod("Vaulty-ListWorker");
		Looper.prepare();
		DatabaseHelper databaseHelper = DatabaseHelper
				.getDatabaseHelper(ListWorker.context);
		// the handler is bound to this thread's looper
		ListWorker.workerHandler = new WorkerHandler(this, databaseHelper);
		Looper.loop();
	}
}
