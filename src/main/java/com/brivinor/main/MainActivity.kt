package com.brivinor.main

import android.app.Activity
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import app.activity.LifecycleObserver
import app.ads.AdsManager
import app.main.AdsManagerStarter
import app.main.CameraState
import app.main.DrawerToggleDelegate
import app.main.InjectableActivity
import app.main.InsetsListener
import app.main.LifecycleCollector
import app.main.MainActivityTask
import app.main.NavigationListener
import app.main.SyncStatusReceiver
import app.main.ToolbarProvider
import app.main.VaultyActionBarConfig
import app.store.BillingSource
import app.store.StoreImpl
import app.vaultlist.VaultListUpdater
import billing.analytics.PurchaseBundleFactory
import cleaner.CleanerSettings
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.di.sync.SyncAdapter
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.lightspeed.R
import com.brivinor.lightspeed.VaultNavDirections
import com.google.android.material.navigation.NavigationView
import com.velrenix.SyncStatusBroadcastReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import permissions.RuntimePermissions
import app.main.StoragePermissionSetup
import tracking.AdsAnalyticsTracker
import vault.VaultId
import java.lang.ref.WeakReference

/**
 * The vault screen: a navigation drawer around a toolbar and the navigation host that shows the
 * albums, an album's media, the trash and the other vault screens, with the expandable action
 * button over the albums. The launch intent names the collection ("extra_collection_id": a vault,
 * or -1 for the device gallery) and whether this is the task's root ("root_activity").
 */
class MainActivity : InjectableActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var mediaAnalytics: AdsAnalyticsTracker
    lateinit var coreService: CleanerSettings
    lateinit var driveAccountManager: DriveAccountManager
    lateinit var syncAdapter: SyncAdapter
    lateinit var auxiliaryService: LifecycleObserver
    lateinit var store: BillingSource
    lateinit var adsManager: AdsManager
    lateinit var storeAnalytics: PurchaseBundleFactory

    /**
     * Shared with the hosted fragments, which post their toolbar configuration to it.
     */
    val viewModel: CameraState by viewModels()

    lateinit var views: Views

    var navController: NavController? = null

    val lazyFirstButton: Lazy<VaultToolbar> = lazy { ToolbarProvider(this, 0).invoke() as VaultToolbar }

    val toolbar: VaultToolbar
        get() = lazyFirstButton.value

    val toolbarViewModel: VaultToolbar
        get() = lazyFirstButton.value

    val navigationDelegate: DrawerToggleDelegate by lazy { ToolbarProvider(this, 3).invoke() as DrawerToggleDelegate }

    /**
     * True while the start destination (the albums) is shown: sync progress then goes to the
     * toolbar subtitle.
     */
    var startsOnHome = false

    var pendingSetup = false

    private var collectionId = -1

    private var actionBarConfig: VaultyActionBarConfig? = null

    private val syncStatusReceiver = SyncStatusReceiver(this)

    private var vaultListUpdater: VaultListUpdater? = null

    /**
     * The views of activity_main that the screen and its helpers work with.
     */
    class Views(
        val drawerLayout: View,
        val toolbar: View,
        val actionButton: View,
        val navView: View,
        val content: View,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        collectionId = intent?.getIntExtra("extra_collection_id", -1) ?: -1
        if (isVault()) {
            vaultActivity = WeakReference(this)
        } else {
            galleryActivity = WeakReference(this)
        }
        viewModel.currentCollection.value = VaultId(collectionId)

        setContentView(R.layout.activity_main)
        views = Views(
            ActivityCompat.requireViewById(this, R.id.drawer_layout),
            ActivityCompat.requireViewById(this, R.id.toolbar),
            ActivityCompat.requireViewById(this, R.id.action_button),
            ActivityCompat.requireViewById(this, R.id.nav_view),
            ActivityCompat.requireViewById(this, R.id.nav_host_fragment),
        )
        setSupportActionBar(toolbar)
        toolbar.enableCustomView()
        ViewCompat.setOnApplyWindowInsetsListener(views.toolbar, InsetsListener(this, 0))
        ViewCompat.setOnApplyWindowInsetsListener(views.navView, InsetsListener(this, 1))
        ViewCompat.setOnApplyWindowInsetsListener(views.content, InsetsListener(this, 2))

        // The graph is set on every creation; after a recreation the controller restores its back
        // stack on top of it. The start destination gets the collection as its argument.
        val host = ToolbarProvider(this, 1).invoke() as NavHostFragment
        val controller = host.navController
        controller.setGraph(controller.navInflater.inflate(R.xml.vault_nav), bundleOf("collectionId" to collectionId))
        navController = controller
        controller.addOnDestinationChangedListener { navController, destination, _ ->
            startsOnHome = destination.id == navController.graph.startDestinationId
            // Each screen starts from the posted configuration (a config posted again equal to the
            // last is not collected again) under its label; its own title, if any, follows.
            applyActionBarConfig(viewModel.actionBarConfig.value)
            destination.label?.let { title = it }
        }
        controller.addOnDestinationChangedListener(NavigationListener(this, 0))
        controller.addOnDestinationChangedListener(NavigationListener(this, 1))

        (views.navView as NavigationView).setNavigationItemSelectedListener(this)
        val drawerLayout = views.drawerLayout as DrawerLayout
        // Back closes an open drawer before anything else; the callback is enabled only while the
        // drawer is open.
        val closeDrawer = onBackPressedDispatcher.addCallback(this, false) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                closeDrawer.isEnabled = true
            }

            override fun onDrawerClosed(drawerView: View) {
                closeDrawer.isEnabled = false
            }
        })

        // The toolbar follows the configuration of the screen on top while the screen is started.
        lifecycleScope.launch { LifecycleCollector(this@MainActivity).run(this) }
        lifecycleScope.launch { AdsManagerStarter(this@MainActivity).run(this) }
        // Once the store has answered (and again when a purchase changes it): the user properties,
        // the "subscribed" setting and the first vault set-up, off the main thread.
        (store as StoreImpl).subscriptionState.observe(this) { BackgroundTasks.addLowerPriorityTask(task = MainActivityTask(this, 1)) }
        // Records the size of the vault for analytics, off the main thread.
        lifecycleScope.launch(Dispatchers.IO) { ToolbarProvider(this@MainActivity, 4).invoke() }
        // With the media readable: the import, the media loaders and the album covers.
        if (RuntimePermissions(this).hasPermissions) {
            lifecycleScope.launch { StoragePermissionSetup(this@MainActivity).run(this) }
        }
        // Loads the vaults so that vaults that can no longer be opened are reported.
        if (isVault()) {
            vaultListUpdater = VaultListUpdater(this)
        }
    }

    /**
     * Shows or hides the toolbar, sets its texts and title click, and puts either the drawer
     * toggle or an up arrow at its start.
     */
    fun applyActionBarConfig(config: VaultyActionBarConfig) {
        actionBarConfig = config
        if (config.show) {
            toolbar.show()
        } else {
            toolbar.hide()
        }
        toolbar.title = config.title
        toolbar.subtitle = config.subTitle
        toolbar.setTitleOnClickListener { config.onTitleClick() }
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(config.upBackArrow || config.hasNavDrawer)
        val drawerLayout = views.drawerLayout as DrawerLayout
        if (config.hasNavDrawer) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            navigationDelegate.syncState()
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            actionBar?.setHomeAsUpIndicator(null)
        }
    }

    /**
     * The screens' titles (Activity.setTitle, their titleResId, the destinations' labels) go to
     * the toolbar's title view, in place of an earlier screen's title and subtitle.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        toolbar.title = title
        toolbar.subtitle = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val drawerLayout = views.drawerLayout as DrawerLayout
            if (actionBarConfig?.hasNavDrawer != false) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                } else {
                    drawerLayout.openDrawer(GravityCompat.START)
                }
            } else if (navController?.navigateUp() != true) {
                onBackPressedDispatcher.onBackPressed()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        return navController?.navigateUp() == true || super.onSupportNavigateUp()
    }

    /**
     * Drawer entries: the albums go back to the start destination, the others open their screen
     * through the graph's global actions.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val controller = navController
        val directions: NavDirections? = when (item.itemId) {
            R.id.nav_trash -> VaultNavDirections.actionGlobalTrashFragment()
            R.id.nav_hidden_files -> VaultNavDirections.actionGlobalHiddenFilesViewerFragment()
            R.id.nav_vaults -> VaultNavDirections.actionGlobalVaultsSettingsFragment()
            R.id.nav_settings -> VaultNavDirections.actionGlobalSettingsFragment()
            R.id.nav_help -> VaultNavDirections.actionGlobalHelpFragment()
            else -> null
        }
        if (controller != null) {
            if (directions != null) {
                controller.navigate(directions)
            } else if (item.itemId == R.id.nav_albums) {
                controller.popBackStack(controller.graph.startDestinationId, false)
            }
        }
        (views.drawerLayout as DrawerLayout).closeDrawer(GravityCompat.START)
        return directions != null || item.itemId == R.id.nav_albums
    }

    override fun onResume() {
        super.onResume()
        ContextCompat.registerReceiver(
            this,
            syncStatusReceiver,
            IntentFilter(SyncStatusBroadcastReceiver.ACTION_UPDATE_SYNC_STATUS),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(syncStatusReceiver)
    }

    override fun onDestroyHook() {
        if (vaultActivity?.get() === this) {
            vaultActivity = null
        }
        if (galleryActivity?.get() === this) {
            galleryActivity = null
        }
    }

    /**
     * True when a vault is open, false for the device gallery.
     */
    fun isVault(): Boolean = collectionId >= 0

    /**
     * Rebuilds the options menu, so its icons follow the drawer and the current screen.
     */
    fun updateOptionsMenuIcons() {
        MainActivityTask(this, 0).run()
    }

    /**
     * Called once the store has answered; no menu of this version holds a favourite item, so
     * there is nothing to update.
     */
    fun updateFavoriteMenuItem() {
    }

    companion object {
        /**
         * The open vault screen, if any.
         */
        @JvmField
        var vaultActivity: WeakReference<MainActivity>? = null

        /**
         * The open gallery screen (collection -1), if any.
         */
        @JvmField
        var galleryActivity: WeakReference<Activity>? = null

        private val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun getVaultActivity(): WeakReference<MainActivity>? = vaultActivity

        /**
         * Posts the runnable to the main thread.
         */
        @JvmStatic
        fun runOnUI(runnable: Runnable) {
            mainHandler.post(runnable)
        }
    }
}
