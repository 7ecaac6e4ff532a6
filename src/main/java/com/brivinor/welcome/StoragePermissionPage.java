/*
 * Welcome-pager page that requests write-storage permission and keeps forward controls hidden
 * until the permission is held. Either path, a grant seen in onPagedTo or the request's granted
 * callback, disables the button, unlocks the page and enables the next step. The callback also
 * starts the scanners, initializes MediaManager and advances the pager. displayPermissionGranted
 * uses fancyPagerScreen, so onPagedTo must have run before either path.
 */
package com.brivinor.welcome;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.easytracker.AnalyticsTrackedActivity;
import com.brivinor.lightspeed.R;
import com.brivinor.lightspeed.Scanners;
import com.brivinor.media.MediaManager;
import com.brivinor.permission.PermissionRequest;
import com.brivinor.permission.RuntimePermissions;
import com.brivinor.views.FancyPagerScreen;

public class StoragePermissionPage
        implements FancyPagerScreen.PrettyPage, FancyPagerScreen.Transformer {
    private Button storagePermissionButton;
    private FancyPagerScreen fancyPagerScreen;
    private boolean locked = true;

    @Override
    public View getView(AnalyticsTrackedActivity activity, ViewGroup parent) {
        View root =
                activity
                        .getLayoutInflater()
                        .inflate(R.layout.page_storage_permission, parent, false);

        storagePermissionButton = root.findViewById(R.id.grant);
        storagePermissionButton.setOnClickListener(
                view -> {
                    // On denial nothing changes: the button stays enabled and the page stays
                    // locked, so the user can tap again.
                    new PermissionRequest(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        @Override
                        public void granted() {
                            displayPermissionGranted();
                            // Scanning and media setup start only after the grant, before the
                            // pager moves on.
                            Scanners.runScannersThreaded(activity, true);
                            MediaManager.initialize(activity);
                            nextPage();

                            WelcomePagerScreen.recordEvent("grant_storage_permission");
                        }

                        @Override
                        public void denied() {
                        }
                    };
                    // The request event is recorded on every tap, after the request object is
                    // built.
                    WelcomePagerScreen.recordEvent("request_storage_permission");
                });
        return root;
    }

    @Override
    public void onPagedTo(FancyPagerScreen screen) {
        fancyPagerScreen = screen;
        screen.forwardControls.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);

        // A permission already held, for example from an earlier grant, unlocks the page without a
        // tap.
        if (RuntimePermissions.hasStoragePermissions(screen.getContext())) {
            displayPermissionGranted();
        }
    }

    @Override
    public void transform(float position) {
    }

    /**
     * Disabling the button stops further requests once access is held.
     */
    final void displayPermissionGranted() {
        storagePermissionButton.setEnabled(false);
        storagePermissionButton.setText(R.string.permission_granted);
        locked = false;
        fancyPagerScreen.enableNextStep();
    }

    final void nextPage() {
        // Advances by simulating a click on the pager's next control, so it takes the same path as
        // a user tap.
        fancyPagerScreen.next.callOnClick();
    }
}
