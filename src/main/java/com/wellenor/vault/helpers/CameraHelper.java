package com.wellenor.vault.helpers;

import android.os.Environment;

import java.io.File;

public class CameraHelper {
	static String cameraDir = "/DCIM/Camera/";
	/**
	 * returns a new file with proper full path to SD card.
	 * path/filename.jpg
	 * 
	 * Checks for duplicate filenames and resolves (overwrite = bad)
	 * @return
	 */
	public static File getFileToSaveImageTo() {
		// The name is the current time in milliseconds, e.g. 1300000000000.jpg. uniqueFile is
		// relied on so that two shots in the same millisecond never overwrite each other.
		File f = new File(Environment.getExternalStorageDirectory() + cameraDir + 
				Long.toString(System.currentTimeMillis()) + ".jpg");
		return FileHelper.uniqueFile(f);
	}
}
