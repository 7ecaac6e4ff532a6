package com.brivinor.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

class Camera2Helper {

	private static final String TAG = Camera2Helper.class.getSimpleName();

	@SuppressWarnings ( "deprecation" )
	private static String getFrontFacingCameraId ( CameraManager manager ) {
		String cameraId = null;
		try {
			// The first front-facing id wins. The result is null when there is no front camera or
			// when camera access fails.
			for ( String id : manager.getCameraIdList() ) {
				CameraCharacteristics cc = manager.getCameraCharacteristics( id );
				if ( CameraCharacteristics.LENS_FACING_FRONT == cc.get( CameraCharacteristics.LENS_FACING ) ) {
					cameraId = id;
					break;
				}
			}
		} catch ( CameraAccessException e ) {
		}
		return cameraId;
	}

	@SuppressWarnings ( "deprecation" )
	public static void setupCamera ( final AppCompatActivity activity, CameraDevice.StateCallback listener, Handler handler ) {
		CameraManager manager;
		try {
			manager = ( CameraManager )activity.getSystemService( Context.CAMERA_SERVICE );
			String cameraId = getFrontFacingCameraId( manager );
			if ( null != cameraId ) {
				// Opening is asynchronous and the outcome is reported to listener on handler's
				// thread. If openCamera throws, the error is swallowed and listener gets no
				// callback.
				manager.openCamera( cameraId, listener, handler );
			}
		} catch ( CameraAccessException | SecurityException | NullPointerException e ) {
		}
	}
}
