/*
 * Lists the vaults in a ListView backed by VaultsAdapter. An add button and a floating button both
 * open a password dialog that creates a vault. A long press opens a context menu whose choices are
 * change password, delete, merge or view. The dialogs hand their confirm actions to listener
 * classes built from this fragment, the vault id and, where needed, the password field.
 * `validatePassword` maps a candidate password to an error string resource, or to null when it
 * passes. Each resume marks the vaults page in the activity-shared view model.
 */
package com.brivinor.settings.activity

import adapters.VaultsAdapter
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import billing.Billing
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.wellenor.vaultyfree.R
import com.brivinor.login.LoginActivity
import com.brivinor.main.MainActivity
import databinding.VaultsListBinding
import listeners.AddVaultClickListener
import listeners.ChangePasswordClickListener
import listeners.DeleteVaultClickListener
import listeners.MergeVaultClickListener
import listeners.VaultItemClickListener
import prefs.AppPrefs
import viewmodels.SettingsPage
import viewmodels.SettingsViewModel

/**
 * Vault settings controller fragment.
 */
class VaultsSettingsFragment : Fragment() {
    /**
     * Scoped to the activity, so the page set in `onResume` is the same `currentPage` the host
     * activity and sibling fragments observe.
     */
    private val viewModel: SettingsViewModel by activityViewModels()

    /**
     * Created on first use, which needs the fragment attached because `requireContext` throws
     * otherwise.
     */
    val adapter: VaultsAdapter by lazy { VaultsAdapter(requireContext()) }

    val onItemClickListener: AdapterView.OnItemClickListener = VaultItemClickListener

    /**
     * Assigned only in `onCreateView`; reading it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var views: VaultsListBinding

    /**
     * Overwritten by every context-menu selection. The value 0 is rejected there, so the vault
     * with id 0 gets no context actions.
     */
    var selectedVaultId: Int = 0

    /**
     * Shows change password dialog.
     * @param vaultId ID of the vault
     */
    fun showChangePasswordDialog(vaultId: Int) {
        val title = R.string.dialog_set_password
        val passwordInput = createPasswordInput()
        AlertDialog.Builder(requireContext()).apply {
            setTitle(title)
            setView(passwordInput)
            // The listener receives the field itself, not its text, so it reads whatever was typed
            // at the moment Save is pressed.
            setPositiveButton(R.string.save, ChangePasswordClickListener(passwordInput, this@VaultsSettingsFragment, vaultId))
            setNegativeButton(R.string.cancel, null)
        }.run {
            // When the activity is finishing, the built dialog is discarded without being shown.
            if (!this@VaultsSettingsFragment.requireActivity().isFinishing)
                show()
        }
    }

    /**
     * Shows add vault dialog.
     */
    fun showAddVaultDialog() {

        // The billing gate applies only once at least one vault exists. With an empty list the
        // dialog always opens.
        val hasSafeBox = AppPrefs.getVaults().size >= 1
        if (hasSafeBox) {
            val item = Billing.vaultsFeature
            // Extra vaults are only allowed when the feature is available to the user
            val canAddVault =
                !(item.tier == 2 || (!item.isUnlocked && !Billing.isSubscribed()
                        && (!Billing.promotion.isActive || item.tier == 3)))
            // `canAddVault` is false whenever tier is 2. Otherwise it is true if the feature is
            // unlocked, the user is subscribed, or a promotion is active and tier is not 3. For
            // example, tier 1, locked, unsubscribed and promotion active is allowed, while the
            // same case with tier 3 redirects. A subscriber never redirects, even at tier 2,
            // because of the second test.
            if (!canAddVault && !Billing.isSubscribed()) {
                findNavController().navigate(R.id.action_global_subscribeFragment,
                        null, null)
                return
            }
        }

        val title = R.string.dialog_set_password
        val passwordInput = createPasswordInput()
        AlertDialog.Builder(requireContext()).apply {
            setTitle(title)
            setView(passwordInput)
            // This dialog matches the change-password one except that no vault id is passed, and
            // the same finishing check guards `show()`.
            setPositiveButton(R.string.save, AddVaultClickListener(passwordInput, this@VaultsSettingsFragment))
            setNegativeButton(R.string.cancel, null)
        }.run {
            if (!requireActivity().isFinishing)
                show()
        }
    }

    /**
     * Rules are checked in order and the first failure wins. For example, "a\nb" reports the
     * line-break error before any lookup, and a password already used by a vault
     * (`findVaultByPassword` not -1) is rejected as a duplicate.
     */
    fun validatePassword(pass: String?): Int? {
        return when {
            pass == null || pass.isEmpty() || pass == "" -> R.string.vaults_toast_cannot_empty_pass
            pass.contains("\n") -> R.string.vaults_toast_cannot_contain_line_break
            AppPrefs.findVaultByPassword(pass) != -1 -> R.string.vaults_toast_cannot_same_pass
            else -> null
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        // The adapter's item id is used as the index into `items`; the `!!` throws if that slot
        // holds null.
        val vaultInfo = adapter.items[info.id.toInt()]!!
        selectedVaultId = vaultInfo.id
        // Returning false lets normal menu handling continue when the vault id is 0.
        if (selectedVaultId == 0) return false
        val title: Int
        val content: Int
        val doneLabel: Int
        val doneClick: Int
        when (item.itemId) {
            R.id.change_pass -> {
                showChangePasswordDialog(selectedVaultId)
                return true
            }
            R.id.delete -> {
                // The id is copied into a local before the listener is built, so a later context
                // selection changing `selectedVaultId` does not retarget the pending dialog.
                val vaultId = selectedVaultId
                title = R.string.vaults_dialog_delete_vault_title
                content = R.string.vaults_dialog_delete_vault_message
                doneLabel = R.string.delete
                doneClick = R.string.cancel
                AlertDialog.Builder(requireContext())
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(doneLabel, DeleteVaultClickListener(this, vaultId))
                        .setNegativeButton(doneClick, null)
                        .show()
                return true
            }
            R.id.merge -> {
                val vaultId = selectedVaultId
                title = R.string.vaults_dialog_merge_vault
                content = R.string.vaults_dialog_merge_vault_message
                doneLabel = R.string.vaults_dialog_merge_vault
                doneClick = R.string.cancel
                AlertDialog.Builder(requireContext())
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(doneLabel, MergeVaultClickListener(this, vaultId))
                        .setNegativeButton(doneClick, null)
                        .show()
                return true
            }
            R.id.view_vault -> {
                val activity = requireActivity()
                val vaultId = selectedVaultId
                LoginActivity.skipNextLogin = true
                Intent(activity, MainActivity::class.java).run {
                    putExtra("root_activity", true)
                    // The current vault is stored in AppPrefs before `startActivity`, and the same
                    // id also travels as the extra "extra_collection_id".
                    AppPrefs.setCurrentVault(vaultId)
                    // Plain assignment replaces any earlier flags, so `NO_ANIMATION` has to be
                    // ORed in afterwards with `addFlags`. `CLEAR_TOP` drops activities stacked
                    // above an existing MainActivity.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    putExtra("extra_collection_id", vaultId)
                    this@run.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    activity.startActivity(this@run)
                    // Called right after `startActivity` so the fade animations replace the
                    // default transition.
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                }
                return true
            }
            else -> return false
        }

        return false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.vaults_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout params from XML are not resolved against
        // a container here.
        val view = inflater.inflate(R.layout.vaults_list, null, false)

        // Id of the view being looked up, reported if it is missing
        var missingId = R.id.empty
        // Each lookup first records its id in `missingId`, so the exception names the first absent
        // view. If the floating button is missing, for instance, the message carries `R.id.fab`'s
        // resource name.
        val emptyView = ViewBindings.findChildViewById<LinearLayout>(view, R.id.empty)
        if (emptyView != null) {
            missingId = R.id.fab
            val fab = ViewBindings.findChildViewById<FloatingActionButton>(view, R.id.fab)
            if (fab != null) {
                missingId = R.id.help_add_vault_button
                val addVaultButton = ViewBindings.findChildViewById<Button>(view, R.id.help_add_vault_button)
                if (addVaultButton != null) {
                    missingId = R.id.list_view
                    val listView = ViewBindings.findChildViewById<ListView>(view, R.id.list_view)
                    if (listView != null) {
                        val rootView = view as CoordinatorLayout
                        this.views = VaultsListBinding(rootView, emptyView, fab, addVaultButton, listView, rootView)
                        // The adapter is given the empty layout so it can show that view when
                        // there are no vaults.
                        adapter.emptyView = this.views.empty
                        this.views.listView.adapter = adapter
                        this.views.listView.onItemClickListener = onItemClickListener
                        // Registering the fragment sends long presses to `onCreateContextMenu`,
                        // and the chosen items then reach `onContextItemSelected`.
                        this.views.listView.setOnCreateContextMenuListener(this)

                        this.views.helpAddVaultButton.setOnClickListener { showAddVaultDialog() }
                        this.views.fab.setOnClickListener { showAddVaultDialog() }

                        return this.views.root
                    }
                }
            }
        }

        // The message names the resource, e.g. "...:id/list_view", rather than the raw integer id.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning from another screen marks the vaults page again.
        viewModel.currentPage.k(SettingsPage.VAULTS)
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        val inflater = requireActivity().menuInflater
        inflater.inflate(R.menu.vaults_context_menu, menu)
        // The activity is called after this fragment's items are inflated, so it can add to the
        // same menu.
        requireActivity().onCreateContextMenu(menu, v, menuInfo)
    }

    fun createPasswordInput(): EditText = EditText(requireContext()).apply {
        // A numeric keyboard is used only when the stored type equals exactly NUMBER or'd with
        // NO_SUGGESTIONS. Any other value keeps the default EditText input type.
        if (AppPrefs.getPasswordInputType() == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)) {
            inputType = InputType.TYPE_CLASS_NUMBER
        }
    }
}
