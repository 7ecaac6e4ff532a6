/*
 * Hosts the vault list screen. onCreateView finds each required child view, wires the list
 * adapter, the click and context-menu listeners and two buttons, and fails loudly if any view is
 * absent. A long press opens R.menu.vaults, and onContextItemSelected maps the chosen entry's id
 * to rename, delete, make-default or open actions. Delete and make-default wait for confirmation
 * in a dialog. Adding a vault is gated on subscription state once a vault exists, and
 * validateVaultName supplies the error string resource used to reject bad names.
 */
package com.brivinor.settings

import android.os.Bundle
import android.text.InputType
import android.view.ContextMenu
import android.view.LayoutInflater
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
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.store.BillingSource
import app.store.StoreImpl
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.brivinor.R
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.RootNavigator
import com.brivinor.lightspeed.SubscriptionTier
import com.brivinor.lightspeed.TierDefaults
import app.hilt.fragments.HiltFragmentBase
import app.hilt.fragments.SettingsDialogClickListener
import app.hilt.fragments.VaultAddClickListener
import app.hilt.fragments.ContextMenuItemClickListener
import app.hilt.fragments.VaultsButtonClickListener
import app.hilt.fragments.VaultsDialogClickListener
import javax.inject.Inject
import app.main.CameraState
import main.CameraStatus
import androidx.viewbinding.ViewBindings
import app.vaultlist.VaultListAdapter

class VaultsSettingsFragment : HiltFragmentBase(0) {

    private val viewModel: CameraState by activityViewModels()
    /**
     * Id of the entry last chosen from the context menu; 0 means no action is taken for that
     * entry.
     */
    private var selectedVault: Int = 0

    @Inject
    lateinit var settings: VaultLocation

    @Inject
    lateinit var store: BillingSource

    private lateinit var views: VaultsSettingsBinding

    /**
     * Built on first access with context!!, so it must first be read while the fragment is
     * attached; onCreateView is where that happens.
     */
    val adapter by lazy {
        VaultListAdapter(context!!)
    }

    private val itemClickListener = ContextMenuItemClickListener()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflated without a parent, and the root is later cast to CoordinatorLayout, so the
        // layout's root must be that type.
        val view = inflater.inflate(R.layout.fragment_vaults_settings, null, false)
        // id always holds the view currently being looked up, so when a lookup fails it names the
        // missing view. For example, a layout without a fab leaves id at R.id.fab.
        var id = R.id.vaults_layout
        val layout = ViewBindings.findChildViewById<View>(view, id) as LinearLayout?
        if (layout != null) {
            id = R.id.fab
            val fab = ViewBindings.findChildViewById<View>(view, id) as FloatingActionButton?
            if (fab != null) {
                id = R.id.button
                val button = ViewBindings.findChildViewById<View>(view, id) as Button?
                if (button != null) {
                    id = R.id.list
                    val list = ViewBindings.findChildViewById<View>(view, id) as ListView?
                    if (list != null) {
                        views = VaultsSettingsBinding(view as CoordinatorLayout, layout, fab, button, list)

                        val adapter = this.adapter
                        // The adapter is given the container layout as its root view before the
                        // list is attached to it.
                        adapter.rootView = views.layout
                        views.list.adapter = this.adapter
                        views.list.setOnItemClickListener(itemClickListener)
                        // Registers this fragment as the context-menu creator, which routes long
                        // presses to onCreateContextMenu and the choice to onContextItemSelected.
                        views.list.setOnCreateContextMenuListener(this)
                        // The second argument tells the shared listener class which control was
                        // pressed: 0 for the plain button, 1 for the floating action button.
                        views.button.setOnClickListener(VaultsButtonClickListener(this, 0))
                        views.fab.setOnClickListener(VaultsButtonClickListener(this, 1))


                        return views.root
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onResume() {
        super.onResume()
        // The view model is scoped to the activity, so every return to this screen sets the shared
        // camera status back to READY.
        viewModel.status.value = (CameraStatus.READY)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        val mi = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val adapter = this.adapter
        // The row id reported by the menu info is used as an index into adapter.entries, and that
        // entry must be non-null.
        val entry = adapter.entries[mi.id.toInt()]!!
        selectedVault = (entry.id)
        if (selectedVault != 0) {
            when (item.itemId) {
                R.id.menu_edit -> {
                    showRenameDialog(selectedVault)
                    return true
                }
                R.id.menu_delete -> {
                    val vaultId = selectedVault
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setTitle(R.string.delete_vault_title)
                    builder.setMessage(R.string.delete_vault_message)
                    // The final argument selects the action the confirmed dialog performs: 1 here
                    // for delete, 0 below for changing the default vault.
                    builder.setPositiveButton(R.string.delete, VaultsDialogClickListener(this, vaultId, 1))
                    builder.setNegativeButton(R.string.cancel, null)
                    builder.show()
                    return true
                }
                R.id.menu_default -> {
                    val vaultId = selectedVault
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setTitle(R.string.change_real_vault_title)
                    builder.setMessage(R.string.change_real_vault_message)
                    builder.setPositiveButton(R.string.change_real_vault_title, VaultsDialogClickListener(this, vaultId, 0))
                    builder.setNegativeButton(R.string.cancel, null)
                    builder.show()
                    return true
                }
                R.id.menu_open -> {
                    RootNavigator.launchMainActivity(requireActivity(), selectedVault)
                }
                else -> return false
            }
        }
        return false
    }
    fun showRenameDialog(vaultId: Int) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.rename_folder)
        val et = EditText(requireContext())

        // With loginType 0x80002 the input is limited to digits; showAddVaultDialog repeats the
        // same check.
        val isPin = (settings as AppSettings).loginType == 0x80002
        if (isPin) {
            et.inputType = InputType.TYPE_CLASS_NUMBER
        }

        builder.setView(et)
        builder.setPositiveButton(R.string.ok, VaultAddClickListener(et, this, vaultId))
        builder.setNegativeButton(R.string.cancel, null)
        // The dialog is skipped while the hosting activity is finishing.
        if (!requireActivity().isFinishing) {
            builder.show()
        }
    }

    fun showAddVaultDialog() {
        val vaults = (settings as AppSettings).loadVaults()
        // With at least one vault, another is allowed only if the default tier is not FREE,
        // "unlimited_vaults" was bought, or any subscription exists. For example, a FREE tier with
        // one vault and no purchases goes to the subscribe screen and gets no dialog.
        if (vaults.size() >= 1) {
            if ((TierDefaults.defaultTier == SubscriptionTier.FREE && !(this.store as StoreImpl).purchasedSubs.keys.contains("unlimited_vaults"))  &&  !(this.store as StoreImpl).hasSubscriptions()) {
                findNavController().navigate(R.id.subscribeFragment, null, null)
                return
            }
        }
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.rename_folder)
        val et = EditText(requireContext())

        val isPin = (settings as AppSettings).loginType == 0x80002
        if (isPin) {
            et.inputType = InputType.TYPE_CLASS_NUMBER
        }

        builder.setView(et)
        builder.setPositiveButton(R.string.ok, SettingsDialogClickListener(2, et, this))
        builder.setNegativeButton(R.string.cancel, null)
        if (!requireActivity().isFinishing) {
            builder.show()
        }
    }
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        requireActivity().menuInflater.inflate(R.menu.vaults, menu)
        super.onCreateContextMenu(menu, v, menuInfo)
    }

    /**
     * Returns the string resource of the first failed rule, or null when the name is acceptable.
     * For example, "a\nb" yields error_vault_name_newline. A name that findVaultIdByPassword
     * matches to any id other than -1 yields error_exists_name.
     */
    fun validateVaultName(name: String?): Int? {
        if (name == null || name.isEmpty() || name == "") return R.string.error_empty_label

        if (name.contains("\n")) return R.string.error_vault_name_newline

        val existingVaultId = (settings as AppSettings).findVaultIdByPassword(name)
        if (existingVaultId != -1) {
            return R.string.error_exists_name
        }
        return null
    }
}
