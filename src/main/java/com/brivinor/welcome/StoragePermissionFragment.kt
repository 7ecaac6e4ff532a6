/*
 * Asks for storage access during first-run setup and, once access is granted, resets the vault
 * location, starts the vault importer and returns to the previous destination. Injection and the
 * Hilt context wrapper work as in the welcome fragment: onAttach sets them up and then registers
 * two result launchers whose callbacks push PermissionState values into the view model. onResume
 * marks the state as refreshing and, when runtimePermissions reports access, calls
 * resetStorageSetup, so coming back from system settings with access granted finishes the step
 * without a tap. onCreateView builds the ActionRowViews binding by hand and throws if a required
 * child view is missing.
 */
package com.brivinor.welcome

import app.events.EventDispatcher
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.activity.result.ActivityResultLauncher as s_2
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import subscriptionui.ActionRowViews
import app.adapters.MultiPurposeAdapter
import dagger.hilt.internal.Preconditions as Checks
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.storage.StorageProvider
import com.brivinor.lightspeed.FragmentComponent
import com.brivinor.lightspeed.VaultImporter
import app.compat.CompatFlags
import dagger.hilt.android.internal.managers.FragmentComponentManager as ComponentManager
import components.HiltContextWrapper
import contextfix.ContextChecks
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions as PermissionRequestContract
import holders.ComponentAware
import intents.IntentResultContract
import androidx.lifecycle.ViewModelLazy as CaptureSession
import app.dispatch3.ViewActionListener
import app.media3.MediaManager
import cleaner.CleanerSettings
import storagesetup.PermissionState
import storagesetup.StoragePermissionViewModel
import storagesetup.update
import viewlookup.ChildViewLookup
import viewmodels.ViewModelFactories
import viewsupport.ViewCompatHelper
import welcomeflow.StoragePermissionInjector
import welcomeflow.WelcomeBackCallback

class StoragePermissionFragment : Fragment(), ComponentAware {

    var componentContext: HiltContextWrapper? = null

    @Volatile
    var componentManager: ComponentManager? = null

    val componentManagerLock = Any()

    var disableGetContextFix = false

    var injected = false

    lateinit var analytics: EventDispatcher
    lateinit var settings: VaultLocation
    lateinit var runtimePermissions: CleanerSettings
    lateinit var storage: StorageProvider

    /**
     * Created lazily on first access from this fragment's store, using the wrapped factory from
     * defaultViewModelProviderFactory.
     */
    private val viewModel: StoragePermissionViewModel by CaptureSession(
        StoragePermissionViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras },
    )

    lateinit var binding: ActionRowViews
    /**
     * Cleared when the permission dialog returns.
     */
    var storagePermissionPending = false
    /**
     * Both launchers are registered in onAttach, which meets the rule that launchers be registered
     * before the fragment is started.
     */
    var permissionLauncher: s_2<*>? = null
    var settingsLauncher: s_2<*>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without a parent; the root is checked and cast below rather than attached to
        // container.
        val view =
            inflater.inflate(
                2131558487,
                null,
                false,
            )
        // Tracks the id of the view being looked up, for the error message
        var i = 2131362199
        // Each step stores the next id in i before looking it up, so the exception below names the
        // first missing view; for example, a missing button leaves i holding the button's id.
        if (ChildViewLookup.findChild(view, 2131362199) as TextView? != null) {
            i = 2131362264
            val button = ChildViewLookup.findChild(view, 2131362264) as Button?
            if (button != null) {
                i = 2131362719
                val label = ChildViewLookup.findChild(view, 2131362719) as TextView?
                if (label != null) {
                    // The root must be a LinearLayout; any other root type throws
                    // ClassCastException here.
                    val layout = view as LinearLayout
                    binding = ActionRowViews(
                        layout,
                        button,
                        label,
                    )
                    return layout
                }
            }
        }
        val resourceName = view.resources.getResourceName(i)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    public override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentContext()
        injectDependencies()
        permissionLauncher =
            registerForActivityResult(
                PermissionRequestContract(),
            ) {
                // The result map is not inspected: any answer from the dialog moves the state to
                // RESOLVED, and onResume then checks the actual access.
                storagePermissionPending =
                    false
                viewModel.state.update(
                    PermissionState.RESOLVED,
                )
            } as s_2<*>
        // Returning from the launched intent only marks the state as refreshing; the permission
        // check itself happens in onResume.
        settingsLauncher = registerForActivityResult(
            IntentResultContract(2),
        ) { viewModel.state.update(PermissionState.REFRESHING) } as s_2<*>
    }

    public override fun onResume() {
        super.onResume()
        // Each resume refreshes the state first, then finishes the step if access is now present.
        viewModel.state.update(PermissionState.REFRESHING)
        if (runtimePermissions.hasStoragePermission()) {
            resetStorageSetup()
        }
    }

    public override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val componentContext: Context? = componentContext
        // Throws if an existing wrapper belongs to a different activity from the one now
        // attaching.
        Checks.checkState(
            componentContext == null || ComponentManager.findActivity(componentContext) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.",
        )
        ensureComponentContext()
        injectDependencies()
    }

    override fun onCreate(
        savedInstanceState: Bundle?,
    ) {
        super.onCreate(savedInstanceState)
        // No callback is registered if the fragment has no activity at this point.
        getActivity()?.onBackPressedDispatcher?.addCallback(
            this,
            WelcomeBackCallback(
                1,
                this,
            ),
        )
    }

    public override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        ViewCompatHelper.attachListener(
            binding.layout,
            MultiPurposeAdapter(
                6,
            ),
        )
        // When the SDK 30 target check passes, the label is set to a different string resource.
        if (CompatFlags.isTargetingSdk30Copy(
                requireContext(),
            )
        ) {
            binding.label.setText(
                2132017929,
            )
        }
        binding.button.setOnClickListener(
            ViewActionListener(
                18,
                this,
            ),
        )
    }

    /**
     * Disables the button and changes its label first, so it cannot be tapped again before the
     * screen closes.
     */
    fun resetStorageSetup() {
        binding.button.setEnabled(
            false,
        )
        binding.button.setText(
            resources.getText(
                2132017776,
            ),
        )
        // The storage cache is cleared and vault_location is overwritten before
        // VaultImporter.startBackground, so the importer starts from the reset values.
        storage.cache.clear()
        settings.saveString(
            "vault_location",
            "",
        )
        VaultImporter.startBackground(
            requireContext(),
        )
        MediaManager.preload()
        // Logs one of two step names, chosen by the same SDK 30 target check used for the label.
        EventDispatcher.dispatchEvent(
            analytics,
            "FirstRun",
            "Step",
            if (CompatFlags.isTargetingSdk30Copy(
                    requireContext(),
                )
            ) {
                "grant_manage_storage_permission"
            } else {
                "grant_storage_permission"
            },
        )
        // Pops this screen, returning to whichever destination opened it.
        NavHostFragment.findNavController(
            this,
        ).popBackStack()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val baseInflater = super.onGetLayoutInflater(savedInstanceState)
        return baseInflater.cloneInContext(HiltContextWrapper(baseInflater, this))
    }

    /**
     * Same lazy wrapper setup that getContext uses; disableGetContextFix is read only when the
     * wrapper is first created.
     */
    fun ensureComponentContext() {
        if (componentContext == null) {
            val context = super.getContext()
            componentContext = HiltContextWrapper(context, this)
            disableGetContextFix = ContextChecks.isGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * Runs once per instance, because both onAttach overloads call it.
     */
    fun injectDependencies() {
        if (!injected) {
            injected = true
            val appComponent = (generatedComponent() as StoragePermissionInjector as FragmentComponent).appComponent
            analytics = appComponent.analyticsProvider.get() as EventDispatcher
            settings = appComponent.settingsProvider.get() as VaultLocation
            runtimePermissions = appComponent.runtimePermissionsProvider.get() as CleanerSettings
            storage = appComponent.storageProvider.get() as StorageProvider
        }
    }

    /**
     * Double-checked locking around the volatile componentManager limits creation to a single
     * instance.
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

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactories.fragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Returns null once detached unless the fix is disabled; otherwise the wrapper replaces the
     * host context.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !disableGetContextFix) {
            return null
        }
        ensureComponentContext()
        return componentContext
    }
}
