/*
 * Shows a form with two text inputs and a save button whose visibility follows two view-model
 * texts. onCreateView inflates the layout, checks that four required views exist and keeps them in
 * views, throwing with the resource name of the first absent one. onViewCreated then resets and
 * observes the view model's hintText and statusText, attaches a watcher to each input and sets the
 * click listener. updateButtonVisibility shows the button only while both texts are non-empty.
 */
package com.brivinor.settings.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.dispatch.CallbackDispatcher
import app.dispatch3.ViewActionListener
import app.pin.FunctionObserver
import app.pin.PasswordRecoveryAction
import app.pin.PasswordRecoveryStoreLambda as PasswordRecoveryProducer
import app.pin.PasswordRecoveryTextWatcher
import app.pin.PinVerifyViewModel
import app.pin.RecoveryBinding as Od
import com.brivinor.lightspeed.R
import app.pin.PinViewModelLazy as l_2
import com.brivinor.settings.password.RecoveryViews as f_2
import com.brivinor.settings.password.RecoveryInsets as J_2

class PasswordRecoveryFragment : Fragment() {

    /**
     * Assigned only in onCreateView, so onViewCreated and updateButtonVisibility must not run
     * before it succeeds.
     */
    lateinit var views: Od
    /**
     * Resolved lazily on the first getViewModel call; the three producers differ only by their
     * index argument.
     */
    val viewModelLazy = l_2(
        PinVerifyViewModel::class,
        PasswordRecoveryProducer(this, 0),
        PasswordRecoveryProducer(this, 2),
        PasswordRecoveryProducer(this, 1)
    )

    /** Returns the View created by this Fragment  */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the root must be a LinearLayout because it is cast to one
        // when views is built.
        var view = inflater.inflate(R.layout.password_recovery_layout, null, false)
        // Looked up in this order; missingId moves to each ID just before its lookup.
        val nexid = 2131362541
        val nexid0 = 2131362542
        val nexid1 = 2131362594
        val nexid2 = 2131362719
        // id of the first required view that could not be found
        var missingId = nexid
        (f_2.p(view, nexid) as EditText?)?.also { firstInput ->
            missingId = nexid0
            (f_2.p(view, nexid0) as EditText?)?.also { secondInput ->
                missingId = nexid1
                (f_2.p(view, nexid1) as Button?)?.also { submitButton ->
                    missingId = nexid2
                    (f_2.p(view, nexid2) as TextView?)?.also {
                        // The fourth view, a TextView, is only checked for presence and is not
                        // passed into the binding.
                        this.views = Od(view as LinearLayout, firstInput, secondInput, submitButton, 19)
                        return this.views.q as View
                    }
                }
            }
        }
        // For example, if only the second input is absent, missingId still holds nexid0, and that
        // ID's resource name goes into the exception.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val lLayout = this.views.q as LinearLayout
        val insetsListener = CallbackDispatcher(19)
        J_2.k(lLayout, insetsListener)
        // The view model outlives the screen (it is the activity's): a new screen starts from its
        // empty fields, so no earlier question and answer show the save button.
        this.getViewModel().hintText.value = ""
        this.getViewModel().statusText.value = ""
        // Each observer wraps a PasswordRecoveryAction, indexed 0 for hintText and 1 for
        // statusText.
        this.getViewModel().hintText.observe(this.r(), FunctionObserver(PasswordRecoveryAction(this, 0), 0))
        this.getViewModel().statusText.observe(this.r(), FunctionObserver(PasswordRecoveryAction(this, 1), 0))
        (this.views.Y as EditText).addTextChangedListener(PasswordRecoveryTextWatcher(this, 0))
        (this.views.X as EditText).addTextChangedListener(PasswordRecoveryTextWatcher(this, 1))
        (this.views.Z as Button).setOnClickListener(ViewActionListener(3, this))
    }

    fun getViewModel(): PinVerifyViewModel {
        return this.viewModelLazy.value as PinVerifyViewModel
    }

    /**
     * A null value counts as empty; for example, hint "a" with status "" gives INVISIBLE, which
     * keeps the button's layout space.
     */
    fun updateButtonVisibility() {
        val hint = this.getViewModel().hintText.e() as String? ?: ""
        val status = this.getViewModel().statusText.e() as String? ?: ""
        if (hint.length > 0 && status.length > 0) {
            (this.views.Z as Button).setVisibility(View.VISIBLE)
        } else {
            (this.views.Z as Button).setVisibility(View.INVISIBLE)
        }
    }
}
