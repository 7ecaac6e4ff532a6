/*
 * Gives thumbnail building its own looper thread and publishes the handler that getimageMaker
 * polls for.
 */
package com.wellenor.vault.mediahandlers;

import android.os.Looper;

import com.wellenor.vault.helpers.LogMethods;

class ImageMakerThread extends Thread {
	@Override
	public void run() {
		LogMethods.logMethod("Vaulty-ListWorker");
		Looper.prepare();
		ListWorker.imageMaker = new ImageMakerHandler(this);
		Looper.loop();
	}
}
