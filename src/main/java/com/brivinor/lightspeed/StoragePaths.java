/*
 * Fixed media paths under the external storage root, computed once when the class loads. dcimDir
 * is the parent of the Mugshots, Camera and Edited Images folders and of Recovered Media, which
 * holds the recovered photo and video files. Building a File only forms a path, so none of these
 * are created on disk here.
 */
package com.brivinor.lightspeed;

import android.os.Environment;

import java.io.File;

/**
 * Media locations under the external storage root.
 */
public abstract class StoragePaths {

    public static final kotlin.Lazy pathsState = kotlin.LazyKt.lazy(new androidx.compose.runtime.D_2(17));

    public static final kotlin.Lazy settings = kotlin.LazyKt.lazy(new androidx.compose.runtime.D_2(12));

    public static final File dcimDir;
    public static final File mugshotsDir;
    public static final File cameraDir;
    public static final File editedImagesDir;
    public static final File recoveredPhotoFile;
    public static final File recoveredVideoFile;

    static {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        dcimDir = new File(externalStorageDirectory, "DCIM");
        mugshotsDir = new File(dcimDir, "Mugshots");
        cameraDir = new File(dcimDir, "Camera");
        editedImagesDir = new File(dcimDir, "Edited Images");
        new File(externalStorageDirectory, "vstdata-DONOTDELETE");
        File recoveredDir = new File(dcimDir, "Recovered Media");
        recoveredPhotoFile = new File(recoveredDir, "recovered.jpg");
        recoveredVideoFile = new File(recoveredDir, "recovered.mp4");
    }
}
