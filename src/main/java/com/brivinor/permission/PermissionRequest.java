package com.brivinor.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for one runtime permission and reports the answer through {@link #granted()} or
 * {@link #denied()}. A permission that is already held is reported at once; otherwise the system
 * dialog is shown, and the answer is read when the activity resumes after it
 * ({@link #checkPermissions(Activity)}, called from the activity's onResume). A request made
 * before the activity resumed (during its creation) lets that first resume pass, as the dialog
 * comes up only after it.
 */
public abstract class PermissionRequest {
    /**
     * Request codes stay below 256, the range that FragmentActivity accepts for permissions.
     */
    private static final AtomicInteger requestCodes = new AtomicInteger(200);

    private static final ArrayList<PermissionRequest> pending = new ArrayList<>();

    public final String permission;
    public final int requestCode;
    private final WeakReference<Activity> activityRef;
    private boolean madeBeforeResume;

    public PermissionRequest(Activity activity, String permission) {
        this.permission = permission;
        this.requestCode = requestCodes.getAndIncrement() & 0xff;
        this.activityRef = new WeakReference<>(activity);
        this.madeBeforeResume = activity instanceof LifecycleOwner
                && !((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            granted();
            return;
        }
        synchronized (pending) {
            pending.add(this);
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Answers the requests that this activity made before it resumed: granted when the permission
     * is now held, denied otherwise.
     */
    public static void checkPermissions(Activity activity) {
        ArrayList<PermissionRequest> answered = new ArrayList<>();
        synchronized (pending) {
            Iterator<PermissionRequest> iterator = pending.iterator();
            while (iterator.hasNext()) {
                PermissionRequest request = iterator.next();
                Activity owner = request.activityRef.get();
                if (owner == null) {
                    iterator.remove();
                } else if (owner == activity && request.madeBeforeResume) {
                    request.madeBeforeResume = false;
                } else if (owner == activity) {
                    iterator.remove();
                    answered.add(request);
                }
            }
        }
        for (PermissionRequest request : answered) {
            if (ContextCompat.checkSelfPermission(activity, request.permission) == PackageManager.PERMISSION_GRANTED) {
                request.granted();
            } else {
                request.denied();
            }
        }
    }

    public abstract void granted();

    public abstract void denied();
}
