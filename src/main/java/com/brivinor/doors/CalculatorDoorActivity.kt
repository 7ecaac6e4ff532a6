/*
 * Activity behind the calculator door. It sets up its Dagger Hilt component, may offer a biometric
 * prompt on start, logs calculatorLogin, and checks each submitted password against the stored
 * vaults. A matching vault id finishes into the main activity. An unknown password goes to
 * intruder capture, and an empty one with fingerprint enabled reopens the biometric prompt. The
 * component manager is created lazily, and its saved-state holder is set up in initActivity and
 * cleared in onDestroy.
 */
package com.brivinor.doors

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import dagger.hilt.android.internal.managers.SavedStateHandleHolder as ComponentHolder
import dagger.hilt.android.internal.managers.ActivityComponentManager as ComponentManager
import biometric.BiometricHelper as LazyFactory
import activities.BaseComponentActivity
import app.support.AppUtils
import hooks.ContextAvailableListener
import app.events.AnalyticsEvents
import app.events.EventDispatcher
import app.doors.DoorManager
import app.doors.DoorComponentManager
import app.providers.ServiceProvider
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.RootNavigator
import com.brivinor.login.LoginActivity
import dagger.hilt.internal.GeneratedComponentManager as ComponentAware
import intruder.IntruderMugshot as CameraRecord
import door.BiometricCallback
import javax.inject.Inject

class CalculatorDoorActivity : BaseComponentActivity(), ComponentAware<Any> {

    lateinit var settings: VaultLocation
        @Inject set

    lateinit var analytics: EventDispatcher
        @Inject set

    lateinit var disguiseManager: DoorManager
        @Inject set

    /**
     * Created in onCreate; onPasswordSubmitted uses it only when no vault matches.
     */
    lateinit var intruderMugshot: CameraRecord

    @Volatile
    private var cachedComponentManager: ComponentManager? = null

    private var componentHolder: ComponentHolder? = null

    private var injected = false

    private val componentLock = Any()

    init {
        this.addOnContextAvailableListener(ContextAvailableListener(this, 1))
    }

    fun componentManager(): ComponentManager {
        // The first check skips locking once the manager exists; the second, inside the lock,
        // stops two threads from each creating one.
        if (this.cachedComponentManager == null) {
            synchronized(this.componentLock) {
                if (this.cachedComponentManager == null) {
                    this.cachedComponentManager = ComponentManager(this)
                }
            }
        }
        return cachedComponentManager!!
    }

    override fun generatedComponent(): Any = this.componentManager().generatedComponent()

    public override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppUtils.providePageRepository(
            this, super.defaultViewModelProviderFactory
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs inside initActivity, so it comes before the settings reads below.
        this.initActivity(savedInstanceState)
        // The prompt needs all three: prompt_biometric and use_fingerprint (both default false)
        // and available biometrics.
        if ((settings as AppSettings).readBoolean("prompt_biometric", false)
            && (settings as AppSettings).readBoolean("use_fingerprint", false)
            && LazyFactory.isBiometricAvailable(this))
        {
            LazyFactory.showBiometricPrompt(this, BiometricCallback(this, 0))
        }
        (analytics as AnalyticsEvents).logEvent("calculatorLogin")
        this.intruderMugshot = CameraRecord(this, settings)

    }

    fun initActivity(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.componentHolder = this.componentManager().componentHolder
        // Extras are set only when the holder reports invalid, which the owner getter below maps
        // to null.
        if (componentHolder!!.owner == null) {
            componentHolder!!.init(this.defaultViewModelCreationExtras)
        }
    }

    override fun onPasswordSubmitted(password: String) {
        // The lookup runs before the empty-password check, so it is done even when the biometric
        // branch is taken; -1 means no vault matched.
        val vaultId = (settings as AppSettings).findVaultIdByPassword(password)
        // Checked first, so an empty submission with fingerprint on and biometrics available
        // reopens the prompt instead of going to intruder capture.
        if (password.isEmpty() && (settings as AppSettings).readBoolean("use_fingerprint", false) && LazyFactory.isBiometricAvailable(this)) {
            LazyFactory.showBiometricPrompt(this, BiometricCallback(this, 1))
        } else if (vaultId == -1) {
            // No match for entered password - possible intruder
            intruderMugshot.capture(password, ServiceProvider(10))
        } else {
            // Only vault 0 disables the LoginActivity component before leaving; other matching ids
            // leave it unchanged.
            if (vaultId == 0) {
                (this.disguiseManager as DoorComponentManager).setComponentEnabled(LoginActivity::class.java, false)
            }
            this.finishWithResult(vaultId)
        }
    }

    /**
     * Records the open, launches the main activity with result, then finishes so this door is not
     * left in the back stack.
     */
    fun finishWithResult(result: Int) {
        (this.settings as AppSettings).touchLastOpen()
        RootNavigator.launchMainActivity(this, result)
        this.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (componentHolder != null) {
            // The owner setter acts only on null, so this clears the holder.
            this.componentHolder!!.owner = null
        }
    }

    companion object {
        const val FLAG_NONE = 0
    }
}

private val ComponentManager.componentHolder: ComponentHolder
    get() = savedStateHandleHolder

/**
 * The holder has an owner while it keeps creation extras or a saved state handle; setting null
 * clears it.
 */
private var ComponentHolder.owner: Any?
    get() = if (isInvalid) null else this
    set(value) {
        // Non-null values are ignored, so this property can only clear the holder, never set an
        // owner.
        if (value == null) clear()
    }

private fun ComponentHolder.init(extras: CreationExtras) = setExtras(extras)
