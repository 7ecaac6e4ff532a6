package com.brivinor.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.android.easytracker.AnalyticsTrackedActivity;

public class CameraHelperFacade {
	private static final String TAG = CameraHelperFacade.class.getSimpleName();

	/**
	 * One camera and preview are held statically, and prepare overwrites both.
	 */
	private static Camera camera;
private static CameraPreview preview;

	public static void prepare ( AppCompatActivity activity, ViewGroup placeholder ) {
		camera = CameraHelper.setupCamera( activity );
		preview = CameraHelper.setupPreview( activity, camera, placeholder );
	}

	public static boolean isPrepared () {
		// isCamera2 always returns false, so this is true only when a camera was opened.
		return isCamera2() || camera != null;
	}

	public static void capture ( final AnalyticsTrackedActivity activity, Runnable callWhenFinished ) {
		CameraHelper.takePictureNoPreview( activity, camera, callWhenFinished );
	}

	public static void release () {
		if ( camera != null ) {
			try {
				// Callbacks are detached before stopping and releasing, so the preview stops
				// calling into the camera.
				camera.setPreviewCallback( null );
				if ( preview != null ) {
					preview.getHolder().removeCallback( preview );
				}
				camera.stopPreview();
				camera.release();
			} catch ( RuntimeException e ) {
				// We clean up as well as we can here but if this was someone done before we got here we get this exception
				Log.e( TAG, "We clean up as well as we can here but if this was someone done before we got here we get this exception", e );
			}
		}
	}

	private static boolean isCamera2 () {
		return false;
	}
}
