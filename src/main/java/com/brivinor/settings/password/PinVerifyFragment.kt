/*
 * Reuses the PIN set screen for verification. After the parent's setup, it hides one button,
 * replaces the prompt and enter texts, and installs its own listeners for the PIN view's enter
 * action and another button.
 */
package com.brivinor.settings.password

import app.pin.PinSetClickListener2

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.brivinor.lightspeed.R
import com.brivinor.password.PinView

class PinVerifyFragment : PinSetFragment() {

	override fun onViewCreated(
		view: View,
		savedInstanceState: Bundle?
	) {
		// The parent's setup runs first; the lines below then override its visibility, texts and
		// listeners.
		super.onViewCreated(view, savedInstanceState)

		(requireViews().e as Button).setVisibility(View.INVISIBLE)
        (requireViews().n as TextView).setText(o(R.string.recovery_enter_pin))
		(requireViews().j as PinView).setOnEnterClickListener(PinSetClickListener2(this, 0))
        (requireViews().k as Button).setOnClickListener(PinSetClickListener2(this, 1))
        (requireViews().j as PinView).setEnterText(o(R.string.enter_pin))
	}
}
