/*
 * Runs on the looper of the thread that creates it and, for codes 1 and 7, builds a media item's
 * thumbnail using the context stored in ListWorker. Every other code is ignored.
 */
package com.wellenor.vault.mediahandlers;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.wellenor.vaultydev.Config;

class ImageMakerHandler extends Handler {
	final ImageMakerThread owner;

	ImageMakerHandler(ImageMakerThread thumbnnailThread) {
		owner = thumbnnailThread;
	}

	@Override
	public void handleMessage(Message msg) {
		if (Config.LOG_METHODS) {
			Log.v("Vaulty-ListWorker", "public void handleMessage(Message msg) {");
			Log.v("Vaulty-ListWorker", "ThumbnnailThread msg what = " + msg.what + ", arg1 = "
					+ msg.arg1 + ", arg2 = " + msg.arg2);
		}

		// The cast runs before the switch, so every message posted here must carry a MediaItem.
		MediaItem li = (MediaItem) msg.obj;
		switch (msg.what) {
		case 1:
		case 7:
			// 7 always rebuilds the thumbnail, 1 only when none is loaded
			if (li.getThumbnailBitmap() == null
					|| msg.what == 7) {
				li.makeThumbnail(ListWorker.context);
			}
			break;
		}
	}
}
