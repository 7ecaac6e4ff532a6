/*
 * Builds the top-level settings list. onCreatePreferences picks one of two preference XML files
 * from the view model's current cameraInfo and hides the upgrade row when a subscription exists.
 * onCreate then gives every top-level preference one shared click listener. The view model is
 * created lazily on first access through three SettingsViewModelSupplier instances, which supply
 * its store, factory and creation extras.
 */
package com.brivinor.settings

import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.callbacks.ActivityComponent
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import app.store.BillingSource
import app.store.StoreImpl
import com.brivinor.R
import com.brivinor.di.sync.DriveAccountManager
import dagger.hilt.android.AndroidEntryPoint
import app.events.EventDispatcher
import app.hilt.fragments.SettingsFragmentBase
import app.hilt.fragments.SettingsViewModelSupplier
import javax.inject.Inject
import app.main.CameraState

@AndroidEntryPoint
class SettingsFragment : SettingsFragmentBase() {
  companion object {
    const val REQUEST_CODE: Int = 0
  }

  @Inject
  lateinit var viewModelFactory: EventDispatcher

  @Inject
  lateinit var driveAccountManager: DriveAccountManager

  @Inject
  lateinit var store: BillingSource

  /**
   * The unchecked casts fail only when viewModel is first accessed, and only if a supplier is not
   * a function of the stated type.
   */
  @Suppress("UNCHECKED_CAST")
  private val viewModel: CameraState by ViewModelLazy(
    CameraState::class,
    SettingsViewModelSupplier(this, 0) as () -> ViewModelStore,
    SettingsViewModelSupplier(this, 2) as () -> ViewModelProvider.Factory,
    SettingsViewModelSupplier(this, 1) as () -> CreationExtras,
  )

  override val isTopLevelScreen: Boolean = true

  val preferenceClickListener = ActivityComponent(21, this)

  override fun onCreatePreferences(rootKey: String?) {
    // cameraInfo is read once here. A null or inactive value loads the plain settings XML, and
    // later changes do not re-inflate the screen.
    val activeUser = viewModel.cameraInfo.value
    if (activeUser != null && activeUser.isActive) {
      addPreferencesFromResource(R.xml.settings_enabled)
    } else {
      addPreferencesFromResource(R.xml.settings)
    }
    val upgradePref: Preference = findPreference<Preference>("upgrade")!!
    upgradePref.isVisible = !(store as StoreImpl).hasSubscriptions()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val screen: PreferenceGroup = preferenceScreen
    val count: Int = screen.preferenceCount
    // Only direct children of the screen are visited. Preferences nested inside a category or
    // other group do not get this listener.
    for (i in 0 until count) {
      val preference: Preference = screen.getPreference(i)
      preference.onPreferenceClickListener = preferenceClickListener
    }
  }
}
