/*
 * Sets up crash reporting when the app process starts, then runs the base application's own
 * startup.
 */
package com.wellenor.vaultyfree;

import com.github.droidfu.DroidFuApplication;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * On a crash, ACRA shows the crash_toast_text string as a toast, leaves the force-close dialog
 * off, and sends the report to formUri.
 */
@ReportsCrashes(
        mode = ReportingInteractionMode.TOAST,
        forceCloseDialogAfterToast = false,
        resToastText = R.string.crash_toast_text,
        formKey = "",
        formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY")
public class Application extends DroidFuApplication {

    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // ACRA is set up first, so crashes inside the base class's onCreate are reported too.
        super.onCreate();
    }

}
