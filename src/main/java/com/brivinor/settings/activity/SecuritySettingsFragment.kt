/*
 * Shows the security settings screen. A0 inflates settings_security through B0 and can descend
 * into the PreferenceScreen named by rootKey. d0 passes AppSettings.hasPassword() to G on the
 * timeout, hide_pass and ask_pass_hiding_items preferences and attaches the shared
 * PassPrefClickListener. updateFingerprintPref runs ordered checks on the fingerprint preference:
 * hardware, subscription, permission, enrolled fingerprints, then a secure lock screen. It stops
 * at the first failure and is rerun from both d0 and N.
 */
package com.brivinor.settings.activity

import android.Manifest
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.content.Context

import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen

import billing.Subscriptions

import callbacks.TimeoutChangeListener

import com.wellenor.vaultyfree.R
import com.brivinor.login.LoginActivity

import fragments.BaseSettingsFragment

import listeners.FingerprintPermissionClickListener
import listeners.FingerprintSubscribeClickListener
import listeners.PassPrefClickListener

import o3.b_2

import prefs.AppSettings

class SecuritySettingsFragment : BaseSettingsFragment() {

    override val titleRes: Int
        get() = R.string.settings_security_title

    override fun A0(savedInstanceState: Bundle?, rootKey: String?) {
        // B0 must already be set when A0 runs; otherwise a RuntimeException is thrown.
        val preferenceManager = B0
                ?: throw RuntimeException("This should be called after super.onCreate.")
        val context = o0()

        var xml = R.xml.settings_security


        var root = preferenceManager.c(context, xml, null)
        // With a rootKey, the preference found under it must be a PreferenceScreen, and it becomes
        // the root. Any other result throws IllegalArgumentException.
        if (rootKey != null) {
            val preference = root.Q(rootKey)
            if (preference is PreferenceScreen) {
                root = preference
            } else {
                throw IllegalArgumentException("Preference object with key $rootKey is not a PreferenceScreen")
            }
        }
        B0(root)
    }

    private val passClickListener: Preference.d_2 = PassPrefClickListener(this)

    /**
     * Does nothing when use_fingerprint is absent. Each failed check passes a summary resource to
     * J and returns. The subscription and permission failures also store use_fingerprint=false and
     * attach a click listener, while the enrolment and lock-screen failures set the listener to
     * null. Passing every check ends with G(true).
     */
    private fun updateFingerprintPref() {
        val `val` = e("use_fingerprint") as CheckBoxPreference?
        `val`?.let {
            val context = o0()
            // Below API level 23 (M), fm is null, so those devices take the missing-hardware path.
            val fm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                b_2.a(context)
            } else {
                null
            }
            val hasHardware = fm != null && fm.isHardwareDetected()
            if (!hasHardware) {
                `val`.J(R.string.finger_scanner_missing)
                `val`.G(false)
                `val`.Q(false)
                return
            }

            // Checked before the permission, so an unsubscribed user sees the subscribe summary
            // even when the permission is missing.
            if (!Subscriptions.isSubscribed()) {
                val settings = AppSettings.preferences()
                val e = settings.edit()
                e.putBoolean("use_fingerprint", false)
                e.apply()

                `val`.Q(false)
                `val`.J(R.string.pref_sec_fingerprint_subscribe_summary)
                `val`.G(true)
                `val`.G = FingerprintSubscribeClickListener(this, `val`)
                return
            }

            // Any result other than PERMISSION_GRANTED also writes the stored flag off, so it
            // can't stay on without the permission.
            if (j3.b_2.a(o0(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                val settings = AppSettings.preferences()
                val e = settings.edit()
                e.putBoolean("use_fingerprint", false)
                e.apply()

                `val`.Q(false)
                `val`.J(R.string.pref_sec_fingerprint_permission_summary)
                `val`.G(true)
                `val`.G = FingerprintPermissionClickListener(`val`, this)
                return
            }

            val fm2 =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        b_2.a(context)
                    } else {
                        null
                    }

            val hasEnrolled = fm2 != null && fm2.hasEnrolledFingerprints()
            if (!hasEnrolled) {
                `val`.J(R.string.pref_sec_fingerprint_no_enrolled_summary)
                `val`.G(false)
                `val`.G = null
                return
            }
            // Even with enrolled fingerprints, a lock screen that is not secure ends the checks
            // here.
            val keyguardManager = o0().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            if (!keyguardManager.isKeyguardSecure) {
                `val`.J(R.string.pref_sec_fingerprint_lockscreen_summary)
                `val`.G(false)
                `val`.G = null
                return
            }

            `val`.G(true)
        }

    }

    /**
     * Reruns the fingerprint checks after every result, whatever the request code.
     */
    override fun N(requestCode: Int, resultCode: Int, data: Intent?) {
        super.N(requestCode, resultCode, data)
        updateFingerprintPref()
    }

    override fun R(savedInstanceState: Bundle?) {
        super.R(savedInstanceState)

        if (LoginActivity.checkLogin(m0())) {
            val context = o0()
            context.getSharedPreferences(
                    context.packageName + "_preferences",
                    Context.MODE_PRIVATE)

            val pref = e("set_pass")!!
            pref.G = passClickListener
        }
    }

    override fun d0() {
        super.d0()
        val hasPass = AppSettings.hasPassword()
        var pref: Preference?

        if (!hasPass) {
            pref = e("set_pass")!!
            pref.M(D(R.string.pref_set_login))
        }

        pref = e("timeout")!!
        pref.F = TimeoutChangeListener
        pref.G(hasPass)

        pref = e("hide_pass")!!
        pref.G(hasPass)
        pref.G = passClickListener

        // With at least one unlocked item, ask_pass_hiding_items is looked up through B0.g.Q and,
        // if found, passed to B0.g.T. Otherwise it must exist (!!) and gets G(hasPass) and the
        // shared listener.
        val unlockedList = AppSettings.unlockedItems()
        if (unlockedList.size > 0) {
            pref = B0.g.Q("ask_pass_hiding_items")
            if (pref != null) {
                B0.g.T(pref)
            }
        } else {
            pref = e("ask_pass_hiding_items")!!
            pref.G(hasPass)
            pref.G = passClickListener
        }

        updateFingerprintPref()
    }

}
