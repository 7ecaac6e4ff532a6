/*
 * Builds a sync-setup screen with two alternative layouts, a LinearLayoutCompat variant and a
 * ConstraintLayout variant, each with connect, skip, "how" and permissions controls. onCreateView
 * looks up every required child, wraps each variant's controls in a CaptureSession and stores both
 * in a SyncSetupBinding. onViewCreated reads that binding, so it relies on onCreateView having run
 * first. A remote-config flag picks the visible variant, and every control in both variants gets
 * its own listener. The dialog methods show FAQ text or a backup-risk warning, and onResume writes
 * the current setup step into the fragment's CameraState.
 */
package com.brivinor.syncsetup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import app.callbacks.ActivityComponent
import com.brivinor.R
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.di.sync.SyncAdapter
import databinding.SyncSetupBinding
import app.events.EventDispatcher
import app.hilt.fragments.DialogDismissListener
import app.hilt.fragments.HiltFragmentBase
import androidx.activity.result.contract.ActivityResultContracts
import app.adapters.MultiPurposeAdapter
import javax.inject.Inject
import listeners.FaqClickListener
import listeners.SyncSetupClickListener
import app.main.CameraState
import main.SetupStep
import app.remoteconfig.RemoteConfigUtils
import session.CaptureSession

class SyncSetupFragment : HiltFragmentBase(1) {

    /**
     * Set once in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var views: SyncSetupBinding

    @Inject lateinit var settings: VaultLocation
    @Inject lateinit var driveAccountManager: DriveAccountManager
    @Inject lateinit var syncAdapter: SyncAdapter
    @Inject lateinit var analytics: EventDispatcher

    /**
     * Fragment-scoped view model, created lazily on first access, which happens in onResume.
     */
    private val viewModel by viewModels<CameraState>()

    /**
     * Registered in a property initializer, so registration happens while the fragment is being
     * constructed, before it reaches CREATED, as the Activity Result API requires.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityComponent(23, this))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Returning Nothing lets this sit after ?:, so each lookup result is typed non-null; the
        // message names the missing ID through the parent's resources.
        fun missingView(parent: View, id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        val rootView = inflater.inflate(2131558489, null, false)

        // Both layout variants are bound; onViewCreated shows only one of them
        val linearView = ViewBindings.findChildViewById<View>(rootView, 2131362197)
            ?: missingView(rootView, 2131362197)
        val linearRoot = linearView as LinearLayoutCompat
        val linearConnectButton = ViewBindings.findChildViewById<Button>(linearView, 2131361980)
            ?: missingView(linearView, 2131361980)
        // Looked up only to check that the view exists; the result is discarded, so a layout
        // lacking it still fails at creation.
        ViewBindings.findChildViewById<TextView>(linearView, 2131362199)
            ?: missingView(linearView, 2131362199)
        val linearHowText = ViewBindings.findChildViewById<TextView>(linearView, 2131362209)
            ?: missingView(linearView, 2131362209)
        val linearPermissionsText = ViewBindings.findChildViewById<TextView>(linearView, 2131362210)
            ?: missingView(linearView, 2131362210)
        val linearSkipButton = ViewBindings.findChildViewById<Button>(linearView, 2131362443)
            ?: missingView(linearView, 2131362443)
        // Argument order is root, connect, how, permissions, skip; the constraint group below is
        // built in the same order.
        val linearGroup = CaptureSession(
            linearRoot, linearConnectButton, linearHowText, linearPermissionsText, linearSkipButton
        )

        // The same child IDs recur in both variants, so each lookup is scoped to its variant's
        // parent to get that variant's own view.
        val constraintView = ViewBindings.findChildViewById<View>(rootView, 2131362334)
            ?: missingView(rootView, 2131362334)
        ViewBindings.findChildViewById<TextView>(constraintView, 2131361843)
            ?: missingView(constraintView, 2131361843)
        val constraintRoot = constraintView as ConstraintLayout
        val constraintConnectButton = ViewBindings.findChildViewById<Button>(constraintView, 2131361980)
            ?: missingView(constraintView, 2131361980)
        ViewBindings.findChildViewById<TextView>(constraintView, 2131362199)
            ?: missingView(constraintView, 2131362199)
        val constraintHowText = ViewBindings.findChildViewById<TextView>(constraintView, 2131362209)
            ?: missingView(constraintView, 2131362209)
        val constraintPermissionsText = ViewBindings.findChildViewById<TextView>(constraintView, 2131362210)
            ?: missingView(constraintView, 2131362210)
        ViewBindings.findChildViewById<ConstraintLayout>(constraintView, 2131362258)
            ?: missingView(constraintView, 2131362258)
        ViewBindings.findChildViewById<ImageView>(constraintView, 2131362306)
            ?: missingView(constraintView, 2131362306)
        val constraintSkipButton = ViewBindings.findChildViewById<Button>(constraintView, 2131362443)
            ?: missingView(constraintView, 2131362443)
        ViewBindings.findChildViewById<TextView>(constraintView, 2131362698)
            ?: missingView(constraintView, 2131362698)
        ViewBindings.findChildViewById<TextView>(constraintView, 2131362703)
            ?: missingView(constraintView, 2131362703)
        val constraintGroup = CaptureSession(
            constraintRoot, constraintConnectButton, constraintHowText, constraintPermissionsText, constraintSkipButton
        )

        // The top-level view must be a FrameLayout; it becomes the binding root that onViewCreated
        // attaches the insets listener to.
        val root = rootView as FrameLayout
        views = SyncSetupBinding(root, linearGroup, constraintGroup)
        return root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the step is set again whenever this screen
        // returns to the foreground.
        viewModel.currentStep.value = SetupStep.SYNC_SETUP
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewCompat.setOnApplyWindowInsetsListener(views.root, MultiPurposeAdapter(23))

        // True shows the linear variant and false the constraint one; the other is GONE, so it
        // takes no layout space but still gets listeners.
        if (RemoteConfigUtils.getBoolean(requireContext(), R.bool.variant_nav)) {
            views.constraintGroup.root.visibility = View.GONE
            views.linearGroup.root.visibility = View.VISIBLE
        } else {
            views.constraintGroup.root.visibility = View.VISIBLE
            views.linearGroup.root.visibility = View.GONE
        }

        val faqUrl = RemoteConfigUtils.getString(requireContext(), R.string.url_help_drive_faq)

        views.constraintGroup.howText.setOnClickListener(FaqClickListener(this, faqUrl, 0))
        views.linearGroup.howText.setOnClickListener(FaqClickListener(this, faqUrl, 1))

        // Each SyncSetupClickListener gets a distinct code: constraint-variant controls take the
        // even codes 0, 2, 4 and linear-variant controls the odd codes 1, 3, 5.
        views.constraintGroup.permissionsText.setOnClickListener(SyncSetupClickListener(this, 0))
        views.linearGroup.permissionsText.setOnClickListener(SyncSetupClickListener(this, 1))

        views.constraintGroup.connectButton.setOnClickListener(SyncSetupClickListener(this, 2))
        views.linearGroup.connectButton.setOnClickListener(SyncSetupClickListener(this, 3))

        views.constraintGroup.skipButton.setOnClickListener(SyncSetupClickListener(this, 4))
        views.linearGroup.skipButton.setOnClickListener(SyncSetupClickListener(this, 5))
    }

    /**
     * The url becomes the dialog's message text and is not opened; the analytics event fires as
     * soon as the dialog is shown.
     */
    fun showFaqHowDialog(url: String) {
        AlertDialog.Builder(requireContext())
            .setMessage(url)
            .create()
            .show()
        EventDispatcher.dispatchEvent(analytics, "FirstRun", "Step", "drive_faq_how")
    }

    fun showPermissionsFaqDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(R.string.drive_faq_permissions)
        builder.create().show()
        EventDispatcher.dispatchEvent(analytics, "FirstRun", "Step", "drive_faq_permissions")
    }

    /**
     * The negative button passes a null listener, so clicking it only dismisses the dialog; unlike
     * the FAQ dialogs, no analytics event is sent here.
     */
    fun showRiskWarningDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Without backup, if you replace your phone, you will lose your stuff.")
        builder.setPositiveButton("I understand the risk", DialogDismissListener(3, this))
        builder.setNegativeButton("Go back", null)
        builder.create().show()
    }

}
