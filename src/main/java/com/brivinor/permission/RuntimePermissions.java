package com.brivinor.permission;

import android.content.Context;

/**
 * Static checks of the runtime permissions, as the older screens call them.
 */
public final class RuntimePermissions {
    private RuntimePermissions() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return permissions.RuntimePermissions.hasPermission(context, permission);
    }

    /**
     * Whether the media the app hides and unhides can be read and moved.
     */
    public static boolean hasStoragePermissions(Context context) {
        return new permissions.RuntimePermissions(context).getHasPermissions();
    }
}
