/*
 * Fragment that inflates its layout, checks that five required views exist, and wires three
 * buttons to UnreachableVaultClickListener with codes 0, 1 and 2. The buttons and root are kept in
 * an AppEventQueue whose root becomes the fragment view. Its companion decides whether any stored
 * vault cannot be opened with the current login type.
 */
package com.brivinor.dialog

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialog.InjectableFragment
import app.dialog.UnreachableVaultClickListener
import androidx.viewbinding.ViewBindings
import app.vaultlist.VaultEntry
import com.brivinor.R
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import binding.AppEventQueue

class UnreachableVaultBottomSheetDialogFragment : InjectableFragment() {

    /**
     * Assigned only in onCreateView after every lookup succeeds; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var views: AppEventQueue

    @JvmField
    var settings: VaultLocation? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_dialog_unreachable_vault, null as ViewGroup?, false)
        // i always holds the id about to be looked up, so if a lookup returns null, i names that
        // view in the exception. For example, if btn_ok is found but btn_unlock is not, the
        // message names btn_unlock.
        var i = R.id.btn_ok
        val button = ViewBindings.findChildViewById(view, R.id.btn_ok) as Button?
        if (button != null) {
            i = R.id.btn_unlock
            val button2 = ViewBindings.findChildViewById(view, R.id.btn_unlock) as Button?
            if (button2 != null) {
                i = R.id.divider
                // The divider and spacer are only checked for presence and are not kept
                // afterwards.
                if ((ViewBindings.findChildViewById(view, R.id.divider) as TextView?) != null) {
                    i = R.id.reset
                    val button3 = ViewBindings.findChildViewById(view, R.id.reset) as Button?
                    if (button3 != null) {
                        i = R.id.spacer
                        if ((ViewBindings.findChildViewById(view, R.id.spacer) as TextView?) != null) {
                            // The root view must be a ConstraintLayout, or this cast throws
                            // ClassCastException.
                            this.views = AppEventQueue(view as ConstraintLayout, button, button2, button3)
                            // Each listener gets this fragment and a distinct code, 0, 1 or 2, so
                            // all three buttons share one listener class.
                            button.setOnClickListener(
                                UnreachableVaultClickListener(
                                    this,
                                    0
                                )
                            )
                            views.secondButton.setOnClickListener(
                                UnreachableVaultClickListener(
                                    this,
                                    1
                                )
                            )
                            views.thirdButton.setOnClickListener(
                                UnreachableVaultClickListener(
                                    this,
                                    2
                                )
                            )
                            return views.root
                        }
                    }
                }
            }
        }
        // Reached only when a lookup fails; getResourceName turns the failing id into its resource
        // name for the message.
        throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.getResources().getResourceName(i)
            )
        )
    }

    companion object {
        /**
         * True when a vault (entries with id Int.MAX_VALUE aside) cannot be opened from the login:
         * its password is empty (the vault holds media but has no password), or the login is the
         * PIN (loginType 524290) and its password is not all digits. With 524290, "12a4" gives
         * true and "1234" false. An empty array gives false.
         */
        fun hasUnreachableVault(vaults: SparseArray<VaultEntry>, settings: VaultLocation): Boolean {
            val numVaults = vaults.size()

            // Iterates by index with valueAt, so every stored entry is visited whatever its key.
            for (i in 0..<numVaults) {
                val vault = vaults.valueAt(i)
                if (vault.id != Int.MAX_VALUE) {
                    val password = vault.password

                    var notTypeable = false
                    if ((settings as AppSettings).loginType == 524290) {
                        // Stops at the first non-digit. Character.isDigit also accepts digits from
                        // other scripts, not just 0 to 9.
                        for (j in 0..<password.length) {
                            if (!Character.isDigit(password.get(j))) {
                                notTypeable = true
                                break
                            }
                        }
                    }

                    // Returns on the first vault that fails, so the remaining entries are not
                    // checked.
                    if (password.length == 0 || notTypeable) return true
                }
            }

            return false
        }
    }
}
