package com.brivinor.password

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.brivinor.lightspeed.R

/**
 * The PIN keypad (number_pad) with an enter key below it. The keys type into the PIN field given
 * by setPinEditText; the enter key runs the listener given by setOnEnterClickListener.
 */
class PinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var pinEditText: EditText? = null

    private val enterButton: Button

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        LayoutInflater.from(context).inflate(R.layout.number_pad, this)
        for (i in 0 until childCount) {
            val row = getChildAt(i) as ViewGroup
            for (j in 0 until row.childCount) {
                row.getChildAt(j).setOnClickListener { key -> onKey(key) }
            }
        }
        enterButton = Button(context)
        enterButton.id = R.id.pin_view_enter
        enterButton.setText(R.string.set)
        addView(enterButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    private fun onKey(key: View) {
        val field = pinEditText ?: return
        when (key.id) {
            R.id.num_pad_clear -> field.setText("")
            R.id.num_pad_delete -> if (field.length() > 0) field.text.delete(field.length() - 1, field.length())
            else -> field.append((key as Button).text)
        }
    }

    fun setPinEditText(editText: EditText) {
        pinEditText = editText
    }

    fun setOnEnterClickListener(listener: View.OnClickListener) {
        enterButton.setOnClickListener(listener)
    }

    fun setEnterText(text: String) {
        enterButton.text = text
    }

    fun clearText() {
        pinEditText?.setText("")
    }

    /** The PIN typed so far. */
    var text: String
        get() = pinEditText?.text?.toString() ?: ""
        set(value) {
            pinEditText?.setText(value)
        }
}
