/*
 * Shows the first-run welcome screen and routes the setup wizard through the storage permission,
 * PIN and backup steps before closing itself. onAttach builds a Hilt context wrapper and pulls the
 * analytics, settings, permission and install-timing objects from the fragment component, so those
 * lateinit fields are ready by onCreate, which records the first-run time and logs the start of
 * setup. proceedToNextStep checks its conditions in a fixed order, navigates to the first step
 * that is still needed and returns. Only when no step remains does it clear the wizard flag and
 * pop itself. backupCheckPending is kept across those calls so the backup step is offered once.
 */
package com.brivinor.welcome

import app.events.AnalyticsEvents
import app.events.EventDispatcher
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import subscriptionui.AbstractFourViewBinding
import app.adapters.MultiPurposeAdapter
import dagger.hilt.internal.Preconditions as Checks
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.FragmentComponent
import com.brivinor.lightspeed.VaultImporter
import app.compat.CompatFlags
import dagger.hilt.android.internal.managers.FragmentComponentManager as ComponentManager
import components.HiltContextWrapper
import contextfix.ContextChecks
import com.brivinor.dynamicconfig.experiments.BackupInSetupExperiment
import com.brivinor.dynamicconfig.experiments.PasswordInSetupExperiment
import holders.ComponentAware
import app.dispatch3.ViewActionListener
import app.navigation.NavigationHelper
import cleaner.CleanerSettings
import install.InstallTimingSettings
import viewmodels.ViewModelFactories
import viewsupport.ViewCompatHelper
import welcomeflow.WelcomeBackCallback
import welcomeflow.WelcomeFragmentInjector

class ExperimentWelcomeFragment : Fragment(), ComponentAware {
    /**
     * Created on first need by ensureComponentContext and returned by getContext in place of the
     * host context.
     */
    var componentContext: HiltContextWrapper? = null

    /**
     * Volatile so that the unsynchronized first check in generatedComponent sees a manager
     * published by another thread.
     */
    @Volatile
    var componentManager: ComponentManager? = null

    val componentManagerLock = Any()

    /**
     * When true, getContext still builds and returns the wrapper after the fragment is detached,
     * instead of returning null.
     */
    var disableGetContextFix = false

    /**
     * Both onAttach overloads call injectDependencies, and this flag makes the second call do
     * nothing, so the fields are assigned once per instance.
     */
    var injected = false

    lateinit var analytics: EventDispatcher

    lateinit var settings: VaultLocation

    lateinit var runtimePermissions: CleanerSettings

    lateinit var installTimingSettings: InstallTimingSettings

    lateinit var binding: AbstractFourViewBinding

    /**
     * Read only in onResume; while it is true, every resume reruns proceedToNextStep.
     */
    var navigateOnResume = false
    /**
     * Cleared after the sync setup step is shown, so later calls skip that step even if no Drive
     * account was added.
     */
    var backupCheckPending = true

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val baseInflater = super.onGetLayoutInflater(savedInstanceState)
        // Cloning the inflater into a HiltContextWrapper lets views inflated by this fragment
        // reach its component.
        return baseInflater.cloneInContext(HiltContextWrapper(baseInflater, this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = AbstractFourViewBinding.inflate(
            inflater,
            container,
            false,
        )
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewCompatHelper.attachListener(
            binding.getRoot(),
            MultiPurposeAdapter(
                5,
            ),
        )
        // Needed for links in the title text to respond to taps.
        binding.titleText.setMovementMethod(LinkMovementMethod.getInstance())
        binding.button.setOnClickListener(
            ViewActionListener(
                17,
                this,
            ),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after onAttach, so installTimingSettings and analytics are already injected; the
        // timestamp is overwritten each time onCreate runs, including when the fragment is
        // recreated.
        val settings = installTimingSettings.settings
        settings.prefs().edit().putLong(
                "first_run_date_time",
                System.currentTimeMillis(),
            ).apply()
        EventDispatcher.dispatchEvent(
            analytics,
            "FirstRun",
            "Step",
            "start_setup",
        )
        (analytics as AnalyticsEvents).logEvent(
            "RuntimePermissionsDevice",
            CompatFlags.isDebug.toString(),
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentContext()
        injectDependencies()
        // The back callback is skipped for hosts that are not a FragmentActivity; passing this as
        // the owner removes the callback when the fragment is destroyed.
        val activity = context as? FragmentActivity ?: return
        activity.onBackPressedDispatcher.addCallback(
            this,
            WelcomeBackCallback(
                0,
                activity,
            ),
        )
    }

    override fun onResume() {
        super.onResume()
        if (navigateOnResume) {
            proceedToNextStep()
        }
    }

    /**
     * Example: the wizard is active, storage access is granted, loginType is 0, there is no Drive
     * account, the backup experiment is on and backupCheckPending is true, so the sync setup
     * screen opens; the next call skips backup and reaches the finish branch.
     */
    fun proceedToNextStep() {
        // Outside the first-run wizard, the screen just closes and flags the importer scan, like
        // the finish path but without logging.
        if (!settings.isFirstRunWizard()) {
            NavHostFragment.findNavController(this).popBackStack()
            VaultImporter.scanInProgress.set(true)
            return
        }
        if (!runtimePermissions.hasStoragePermission()) {
            NavigationHelper.navigate(
                this,
                ExperimentWelcomeFragmentDirections.actionToStoragePermissionFragment(),
            )
            return
        }
        // The PIN step needs all three: a non-zero loginType, checkPassword accepting the argument
        // shown, and the password-in-setup experiment being enabled.
        if (settings.loginType != 0 &&
            settings.checkPassword("") &&
            PasswordInSetupExperiment.passwordInSetup(requireContext())
        ) {
            NavigationHelper.navigate(
                this,
                ExperimentWelcomeFragmentDirections.actionToSetPin(),
            )
            return
        }
        if (!settings.hasDriveAccount() && backupCheckPending &&
            BackupInSetupExperiment.backupInSetup(requireContext())
        ) {
            NavigationHelper.navigate(
                this,
                ExperimentWelcomeFragmentDirections.actionToSyncSetupFragment(),
            )
            backupCheckPending = false
            return
        }
        // Saving false makes any later call take the early exit at the top.
        settings.saveBoolean(
            "do_first_run_wizard",
            false,
        )
        EventDispatcher.dispatchEvent(
            analytics,
            "FirstRun",
            "Step",
            "finish_setup",
        )
        NavHostFragment.findNavController(this).popBackStack()
        VaultImporter.scanInProgress.set(true)
    }

    /**
     * Builds the wrapper only once; disableGetContextFix is read at that moment and not refreshed
     * afterward.
     */
    fun ensureComponentContext() {
        if (componentContext == null) {
            val context = super.getContext()
            componentContext = HiltContextWrapper(context, this)
            disableGetContextFix = ContextChecks.isGetContextFixDisabled(super.getContext())
        }
    }

    fun injectDependencies() {
        if (!injected) {
            injected = true
            // A generated component of any other type throws ClassCastException at these casts.
            val appComponent = (generatedComponent() as WelcomeFragmentInjector as FragmentComponent).appComponent
            analytics = appComponent.analyticsProvider.get() as EventDispatcher
            settings = appComponent.settingsProvider.get() as VaultLocation
            runtimePermissions = appComponent.runtimePermissionsProvider.get() as CleanerSettings
            // Value is obtained but not stored
            appComponent.billingProvider.get()
            installTimingSettings = appComponent.installTimingSettingsProvider.get() as InstallTimingSettings
        }
    }

    /**
     * Double-checked locking: the lock is taken only while the manager is null, and the inner
     * check stops two threads from each creating one.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = ComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * Wraps the default factory so that ViewModels obtained through this fragment go through
     * ViewModelFactories.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactories.fragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Returns null once detached unless the fix is disabled; otherwise it lazily creates and
     * returns the wrapper instead of the host context.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !disableGetContextFix) {
            return null
        }
        ensureComponentContext()
        return componentContext
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val componentContext = componentContext
        // Fails when a wrapper already exists for a different activity, which means the same
        // instance was attached to a second host.
        Checks.checkState(
            componentContext == null || ComponentManager.findActivity(componentContext) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.",
        )
        ensureComponentContext()
        injectDependencies()
    }
}
