/*
 * Runs a first-run wizard as a pager of pages and removes itself once the last step is reached.
 * getPages builds the page list once and caches it. A storage-permission page is included only
 * when the device uses that runtime permission and it has not been granted. enableNextStep spots a
 * step past the final page and calls onDoneClick, which clears the first-run flag, detaches the
 * view, unregisters from back presses and shows the storage access dialog. showWelcomeIfNeeded is
 * the entry point, gated by the stored first-run setting.
 */
package com.brivinor.welcome

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.android.Device
import com.android.easytracker.Analytics
import com.android.easytracker.AnalyticsTrackedActivity
import com.brivinor.analytics.AnalyticsAppSpeed
import com.brivinor.dynamicconfig.DynamicConfig
import com.brivinor.lightspeed.R
import com.brivinor.navigation.OnBackListener
import com.brivinor.navigation.OnBackPressedObservable
import com.brivinor.permission.RuntimePermissions
import com.brivinor.settings.model.Settings
import com.brivinor.storage.StorageAccessFrameworkUtil
import com.brivinor.syncsetup.SyncSetupPage
import com.brivinor.views.FancyPagerScreen

/**
 * First-run wizard that walks new users through the welcome pages.
 */
class WelcomePagerScreen : FancyPagerScreen, OnBackListener {
    /**
     * Filled on the first getPages call and reused, so the page count stays fixed even if the
     * permission is granted later.
     */
    private var cachedPages: Array<PrettyPage>? = null
    private var onBackPressedObservable: OnBackPressedObservable? = null

    constructor(context: Context) : super(context)
    /**
     * Only this constructor registers for back presses, and onDoneClick dereferences the
     * observable with !!, so the wizard must be built this way to finish.
     */
    constructor(context: Context, onBackPressedObservable: OnBackPressedObservable) : super(context) {
        this.onBackPressedObservable = onBackPressedObservable
        onBackPressedObservable.registerOnBackListener(this)
        context.setTheme(R.style.AppTheme)

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDoneClick() {
        Settings.setDoFirstRunWizard(false)

        val parent = this.parent as ViewGroup
        parent.removeView(this)
        // The observable is nulled after unregistering, so onDoneClick can run only once per
        // screen.
        onBackPressedObservable!!.removeOnBackClickListener(this)
        onBackPressedObservable = null

        // The hosting context must be an AnalyticsTrackedActivity, or this cast throws.
        val context = (context as AnalyticsTrackedActivity)
        StorageAccessFrameworkUtil.displayStorageAccessDialog(context)
        recordEvent("setup_complete")
    }

    override fun getPages(context: Context): Array<PrettyPage> {
        if (cachedPages == null) {
            val dynamicConfig = DynamicConfig()
            cachedPages =
                if (Device.USES_STORAGE_RUNTIME_PERMISSION && !RuntimePermissions.hasStoragePermissions(context)) {
                    arrayOf(WelcomePage(), StoragePermissionPage(), SyncSetupPage(), PasswordPage() )
                } else {
                    arrayOf(WelcomePage(), SyncSetupPage(), PasswordPage())
                }
        }
        return cachedPages!!
    }

    override fun enableNextStep() {
        // With three pages and the pager on index 2, nextPage is 3, which equals the size, so the
        // wizard finishes before the base step logic runs.
        val nextPage = pager.currentItem + 1
        if (nextPage == getPages(pager.context).size) {
            onDoneClick()
        }
        super.enableNextStep()
    }

    override fun onBackPressed(): Boolean {
        // Moves back one page unless on the first, and returns true only when it moved.
        if (pager.currentItem > 0) {
            pager.currentItem = pager.currentItem - 1
            return true
        }

        return false
    }

    companion object {

        @JvmStatic
        fun recordEvent(label: String) {
            Analytics.trackEvent("FirstRun", "Step", label, 0L)
        }

        private fun shouldShow(): Boolean {
            return Settings.getDoFirstRunWizard()
        }

        @JvmStatic
        fun showWelcomeIfNeeded(context: Context,  onBackPressedObservable: OnBackPressedObservable): Boolean {
            // The screen is shown and setup timing stopped only while the first-run flag is set;
            // the result says whether the wizard appeared.
            return if (shouldShow()) {
                show(context as AppCompatActivity, WelcomePagerScreen(context, onBackPressedObservable))
                AnalyticsAppSpeed.stopTiming(context, AnalyticsAppSpeed.KEY_START_SETUP)
                true
            } else {
                false
            }
        }
    }
}
