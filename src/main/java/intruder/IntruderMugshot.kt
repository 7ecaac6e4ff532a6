package intruder

import android.Manifest
import android.util.Log
import android.view.Surface
import androidx.activity.ComponentActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.StoragePaths
import com.brivinor.lightspeed.VaultImporter
import permissions.RuntimePermissions
import java.io.File
import java.io.IOException
import com.brivinor.di.mugshot.IntruderMugshot as MugshotFiles

/**
 * Takes a photo with the front camera when someone enters a wrong password. The photo is written
 * to the mugshots folder, from where the importer moves it into the vault.
 */
class IntruderMugshot(val activity: ComponentActivity, val settings: VaultLocation) {

    /**
     * The file of the photo being taken, or null while no photo is on its way.
     */
    @Volatile
    var pendingFile: File? = null
        private set

    fun takePhoto(reason: String) {
        capture(reason, null)
    }

    /**
     * [onDone] runs on the main thread once the photo is saved, or right away when no photo can
     * be taken (no subscription, no camera permission, no camera, a photo already on its way).
     */
    fun capture(reason: String, onDone: (() -> Any?)?) {
        if (pendingFile != null || activity.isFinishing ||
            !(settings as AppSettings).readBoolean("subscribed", true) ||
            !RuntimePermissions.hasPermission(activity, Manifest.permission.CAMERA)
        ) {
            onDone?.invoke()
            return
        }
        val file = MugshotFiles.createFile(StoragePaths.mugshotsDir, "yyyy-MM-dd HH-mm-ss", ".jpg")
        pendingFile = file
        val mainExecutor = ContextCompat.getMainExecutor(activity)
        val providerFuture = ProcessCameraProvider.getInstance(activity)
        providerFuture.addListener({
            val provider = try {
                providerFuture.get()
            } catch (e: Exception) {
                Log.w(TAG, "No camera provider", e)
                finish(onDone)
                return@addListener
            }
            if (!provider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)) {
                finish(onDone)
                return@addListener
            }
            val imageCapture = ImageCapture.Builder().build()
            val camera = try {
                provider.bindToLifecycle(activity, CameraSelector.DEFAULT_FRONT_CAMERA, imageCapture)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "Camera could not be bound", e)
                finish(onDone)
                return@addListener
            }
            val options = ImageCapture.OutputFileOptions.Builder(file).build()
            imageCapture.takePicture(options, mainExecutor, object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    provider.unbind(imageCapture)
                    val savedFile = outputFileResults.savedUri?.path?.let { File(it) } ?: file
                    // The display rotation plus the sensor rotation gives the photo's orientation.
                    val rotation = (displayRotationDegrees() + camera.cameraInfo.sensorRotationDegrees) % 360
                    writeRotation(savedFile, rotation)
                    Log.d(TAG, "Photo capture succeeded: ${outputFileResults.savedUri}")
                    VaultImporter.onMediaAdded(activity)
                    finish(onDone)
                }

                override fun onError(exception: ImageCaptureException) {
                    provider.unbind(imageCapture)
                    Log.w(TAG, "Photo capture failed", exception)
                    file.delete()
                    finish(onDone)
                }
            })
        }, mainExecutor)
    }

    private fun finish(onDone: (() -> Any?)?) {
        pendingFile = null
        onDone?.invoke()
    }

    @Suppress("DEPRECATION")
    private fun displayRotationDegrees(): Int =
        when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

    private fun writeRotation(file: File, degrees: Int) {
        try {
            val exif = ExifInterface(file)
            val orientation = when (degrees) {
                90 -> ExifInterface.ORIENTATION_ROTATE_90
                180 -> ExifInterface.ORIENTATION_ROTATE_180
                270 -> ExifInterface.ORIENTATION_ROTATE_270
                else -> ExifInterface.ORIENTATION_NORMAL
            }
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            exif.saveAttributes()
        } catch (e: IOException) {
            Log.w(TAG, "Could not write the photo orientation", e)
        }
    }

    companion object {
        private const val TAG = "IntruderMugshot"
    }
}
