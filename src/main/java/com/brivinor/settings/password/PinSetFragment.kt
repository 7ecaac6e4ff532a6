package com.brivinor.settings.password

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.pin.FunctionObserver
import app.pin.PinSetBinding
import app.pin.PinSetClickListener
import app.pin.PinSetInvokeHandler
import app.pin.PinSetStoreLambda
import app.pin.PinSetTextWatcher
import app.pin.PinVerifyViewModel
import com.brivinor.di.settings.AppSettings
import com.brivinor.lightspeed.R

/**
 * Setting the PIN or password: the first entry, confirmed on the verify screen (PinVerifyFragment)
 * and saved with the recovery question. The entries live in the activity's PinVerifyViewModel,
 * shared by the screens of the set-PIN graph.
 */
open class PinSetFragment : Fragment() {

    @Suppress("UNCHECKED_CAST")
    val viewModelLazy = ViewModelLazy(
        PinVerifyViewModel::class,
        PinSetStoreLambda(this, 0) as () -> ViewModelStore,
        PinSetStoreLambda(this, 2) as () -> ViewModelProvider.Factory,
        PinSetStoreLambda(this, 1) as () -> CreationExtras,
    )

    val viewModel: PinVerifyViewModel get() = viewModelLazy.value

    lateinit var settings: AppSettings

    lateinit var binding: PinSetBinding

    val pinInput: EditText get() = binding.pinInput

    fun requireViews(): PinSetBinding = binding

    fun o(id: Int): String = getString(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PinSetBinding(inflater.inflate(R.layout.fragment_pin_set, container, false))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        settings = AppSettings.getInstance(requireContext())
        binding.pinView.setPinEditText(pinInput)
        pinInput.addTextChangedListener(PinSetTextWatcher(this, 0))
        binding.pinView.setOnEnterClickListener(PinSetClickListener(this, 3))
        binding.confirmButton.setOnClickListener(PinSetClickListener(this, 4))
        binding.showButton.setOnClickListener(PinSetClickListener(this, 0))
        binding.e.setOnClickListener(PinSetClickListener(this, 1))
        viewModel.passwordVisible.observe(viewLifecycleOwner, FunctionObserver(PinSetInvokeHandler(this, 0), 0))
        viewModel.pinVisible.observe(viewLifecycleOwner, FunctionObserver(PinSetInvokeHandler(this, 1), 0))
        viewModel.pinText.observe(viewLifecycleOwner, FunctionObserver(PinSetInvokeHandler(this, 2), 0))
        viewModel.passwordErrorMsg.observe(viewLifecycleOwner, FunctionObserver(PinSetInvokeHandler(this, 3), 0))
    }

    /**
     * With [pinPad] the keypad types a numeric PIN, else the keyboard types a password; [visible]
     * shows what is typed.
     */
    fun updateVisibility(pinPad: Boolean, visible: Boolean) {
        binding.pinView.visibility = if (pinPad) View.VISIBLE else View.GONE
        binding.e.setText(if (pinPad) R.string.pin_set_use_password else R.string.set_pin)
        pinInput.inputType = if (pinPad) {
            InputType.TYPE_CLASS_NUMBER or if (visible) 0 else InputType.TYPE_NUMBER_VARIATION_PASSWORD
        } else {
            InputType.TYPE_CLASS_TEXT or if (visible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }
}
