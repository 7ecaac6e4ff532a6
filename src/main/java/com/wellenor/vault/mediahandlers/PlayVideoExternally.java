/*
 * Plays a media file in another app through an ACTION_VIEW intent built from the file path and
 * MIME type, and shows a toast if starting it fails.
 */
package com.wellenor.vault.mediahandlers;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.wellenor.vaultypro.R;

import java.io.File;

class PlayVideoExternally {
	final GalleryFragment fragment;
	private final String path;
	private final String mimeType;
	
	PlayVideoExternally(GalleryFragment fragment, String path, String mimeType) {
		this.fragment = fragment;
		this.path = path;
		this.mimeType = mimeType;
	}
	
	public void play() {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(path);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		// Starting an intent that no app can handle throws, so the failure becomes a message
		// rather than a crash.
		try{
			fragment.activityContext.startActivity(intent);
		}
		catch (Exception e) {
			Toast.makeText(fragment.activityContext, fragment.activityContext.getString(R.string.vid_cant_be_played_from_vault), Toast.LENGTH_LONG).show();
		}
	}
}
