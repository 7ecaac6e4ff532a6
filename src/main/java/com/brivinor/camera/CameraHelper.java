package com.brivinor.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brivinor.database.DatabaseWorker;
import com.brivinor.helpers.BackgroundTasks;
import com.brivinor.lightspeed.Config;
import com.brivinor.lightspeed.Scanners;
import com.brivinor.media.MediaItem;
import com.brivinor.permission.RuntimePermissions;
import com.brivinor.storage.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraHelper {

	private static final String TAG = Camera2Helper.class.getSimpleName();
	static final Camera.ShutterCallback shutterCallback = () -> Log.d( "camera", "onShutter" );
	static String cameraDir = "/DCIM/Camera/";

	public static boolean deviceHasCamera ( Context context ) {
		return context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA )
				|| context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA_FRONT );
	}

	public static boolean frontCameraObscuresLogin () {
		return Build.MODEL.equals( "5860E" );
	}

	public static int getCameraDisplayOrientation ( AppCompatActivity activity ) {

		// This holds the front camera index, not a rotation.
		int rotation = getFrontCameraId();
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo( rotation, info );

		Display display = activity.getWindowManager().getDefaultDisplay();
		int degrees = 0;
		switch ( display.getRotation() ) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		int result;
		if ( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
			// Front camera example: orientation 270, display at 90 gives (270 + 90) % 360 = 0,
			// then (360 - 0) % 360 = 0. With the display at 0 it gives 270, then 90.
			result = ( info.orientation + degrees ) % 360;
			result = ( 360 - result ) % 360;  // compensate the mirror
		} else {  // back-facing
			// Adding 360 keeps the result non-negative. Example: orientation 90, display at 270
			// gives (90 - 270 + 360) % 360 = 180.
			result = ( info.orientation - degrees + 360 ) % 360;
		}
		return result;

	}

	@Nullable
	public static Camera setupCamera ( final AppCompatActivity activity ) {
		// Returns null on this model or without CAMERA permission, and callers must handle that.
		if ( !frontCameraObscuresLogin() ) {
			if ( RuntimePermissions.hasPermission( activity, Manifest.permission.CAMERA ) ) {
				// Create an instance of Camera
				return openFrontFacingCameraGingerbread( activity );
			}
		}
		return null;
	}

	@Nullable
	public static CameraPreview setupPreview ( final AppCompatActivity activity, @Nullable Camera camera, ViewGroup placeholder ) {
		CameraPreview mPreview = null;
		if ( camera != null ) {
			// Create our Preview view and set it as the content of our activity.
			mPreview = new CameraPreview( activity, camera );
			// The preview is only attached when a camera was opened; otherwise this returns null.
			placeholder.addView( mPreview );
		}
		return mPreview;
	}

	public static Camera openFrontFacingCameraGingerbread ( Context context ) {
		if ( deviceHasCamera( context ) && RuntimePermissions.hasPermission( context, Manifest.permission.CAMERA ) ) {
			int camIdx = getFrontCameraId();
			if ( camIdx != -1 ) {
				try {
					// Camera.open throws if the camera is busy or unavailable, and the method then
					// returns null.
					return Camera.open( camIdx );
				} catch ( RuntimeException e ) {
					e.printStackTrace();
					// could not start front camera
				}
			}
		}
		return null;
	}

	public static void takePictureNoPreview ( AppCompatActivity activity, Camera camera, Runnable callWhenFinished ) {
		if ( camera != null ) {
			try {
				// If takePicture throws, the caller is still resumed while the activity is alive.
				camera.takePicture( null, null, getJpegCallback( activity, callWhenFinished ) );
			} catch ( Exception e ) {
				e.printStackTrace();
				if ( activity != null && !activity.isFinishing() ) {
					if ( callWhenFinished != null )
						activity.runOnUiThread( callWhenFinished );
				}
			}
		} else {
			// With no camera, the caller is still resumed on the UI thread while the activity is
			// alive.
			if ( activity != null && !activity.isFinishing() ) {
				if ( callWhenFinished != null )
					activity.runOnUiThread( callWhenFinished );
			}
		}
	}

	/**
	 * Returns the first front-facing index, or -1 when there is none.
	 */
	private static int getFrontCameraId () {
		int cameraCount;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
			Camera.getCameraInfo( camIdx, cameraInfo );
			if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
				return camIdx;
			}
		}
		return -1;
	}

	private static Camera.PictureCallback getJpegCallback ( AppCompatActivity activity, Runnable callWhenFinished ) {
		return ( data, camera ) -> {
			Log.d( TAG, "onPictureTaken: data is " + ( data != null ? "not null" : "null" ) );
			if ( data != null ) {
				// Without write permission the picture data is dropped, but the caller is still
				// resumed while the activity is alive.
				if ( !( RuntimePermissions.hasPermission( activity, Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) ) {
					// we don't have the storage permission, skip the process
					if ( activity != null && !activity.isFinishing() ) {
						if ( callWhenFinished != null )
							activity.runOnUiThread( callWhenFinished );
					}
				} else {
					// Writing and vaulting run as a background task, off the camera callback.
					BackgroundTasks.addHigherPriorityTask( () -> {
						FileOutputStream fileOutputStream = null;

						try {
							String title = DateUtils.formatDateTime( activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME );
							// Slashes and colons from the formatted date are replaced so the title
							// stays a single file name.
							title = title.replace( "/", "-" );
							title = title.replace( ":", " " );
							File save = FileHelper.uniqueFile( new File( Config.PATH_MUGSHOTS, title + ".jpg" ) );
							save.getParentFile().mkdirs();
							fileOutputStream = new FileOutputStream( save );
							fileOutputStream.write( data );
							// add it to the database as a mugshot
							MediaItem mediaItem = new MediaItem( save );
							// Sent to the front of the queue, ahead of pending database work. arg2
							// is 360 minus the display orientation, so 90 becomes 270.
							DatabaseWorker.getWorkerHandler().sendMessageAtFrontOfQueue( Message.obtain( null, 16, 0, 360 - getCameraDisplayOrientation( activity ), mediaItem ) );
							// actually vault it
							mediaItem.vault( activity.getContentResolver(), 0, null );
							Scanners.runScanners( activity, false );
						} catch ( IOException e ) {
							e.printStackTrace();
						} finally {
							// The caller is resumed whether or not the write succeeded, as long as
							// the activity is still alive.
							if ( activity != null && !activity.isFinishing() ) {
								if ( callWhenFinished != null )
									activity.runOnUiThread( callWhenFinished );
							}
							if ( fileOutputStream != null )
								try {
									fileOutputStream.close();
								} catch ( IOException e ) {
									e.printStackTrace();
								}
						}
					} );
				}
			}
		};
	}
}
