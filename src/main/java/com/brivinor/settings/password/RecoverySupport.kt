package com.brivinor.settings.password

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBindings

/** The owner of the fragment's view, for observers that end with the view. */
fun Fragment.r(): LifecycleOwner = viewLifecycleOwner

/** The value held. */
fun <T> LiveData<T>.e(): T? = value

/** View binding's lookup of a child view by id. */
object RecoveryViews {
    @JvmStatic
    fun p(root: View, id: Int): View? = ViewBindings.findChildViewById(root, id)
}

/** Window insets for a view. */
object RecoveryInsets {
    @JvmStatic
    fun k(view: View, listener: OnApplyWindowInsetsListener) = ViewCompat.setOnApplyWindowInsetsListener(view, listener)
}
