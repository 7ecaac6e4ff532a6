package com.android;

import android.os.Build;

import com.brivinor.lightspeed.Config;

public final class Device {

    /**
     * Holds the SDK level of the running device and flags derived from it.
     */
    public static final class API {
        /**
         * Read once when the class loads, so every flag below stays fixed for the life of the
         * process.
         */
        private static final int SDK_VERSION = Build.VERSION.SDK_INT;
        public static final boolean AT_LEAST_23 = SDK_VERSION >= 23; // Marshmallow
        public static final boolean AT_LEAST_24 = SDK_VERSION >= 24; // Nougat
        public static final boolean AT_LEAST_26 = SDK_VERSION >= 26; // Oreo
        public static final boolean AT_LEAST_28 = SDK_VERSION >= 28; // Pie
        public static final boolean AT_LEAST_29 = SDK_VERSION >= 29; // Android 10
        public static final boolean OLDER_THAN_29 = SDK_VERSION < 29; // Android 10
    }

    public static final boolean USES_SAF_CUSTOM_PROMPT = API.AT_LEAST_23;
    public static final boolean USES_SAF_CUSTOM_LOCATION = API.AT_LEAST_26;

    public static final boolean USES_RUNTIME_PERMISSIONS = API.AT_LEAST_23;

    // The storage permission is requested before Android 10, or on Android 10+ when the
    // Android 10 storage model is not in use.
    public static final boolean USES_STORAGE_RUNTIME_PERMISSION = API.AT_LEAST_23 && (API.OLDER_THAN_29 || !Config.USE_ANDROID_10_STORAGE);

    public static final boolean USES_STORAGE_VOLUMES = API.AT_LEAST_24;
    /**
     * True only on SDK 24 to 28; from Android 10 on, storage volumes are used without this dialog.
     */
    public static final boolean USES_STORAGE_VOLUMES_DIALOG = API.AT_LEAST_24 && API.OLDER_THAN_29;

    public static final boolean USES_IMAGE_DECODER = API.AT_LEAST_28;

    /**
     * From SDK 29 on, direct file access is treated as unavailable.
     */
    public static final boolean DISABLES_FILE_ACCESS = API.AT_LEAST_29;
}
