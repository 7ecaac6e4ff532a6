package components

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import dagger.hilt.android.internal.managers.FragmentComponentManager

/**
 * The context of a Hilt fragment (Hilt's FragmentContextWrapper), built by its component manager.
 */
typealias HiltContextWrapper = ContextWrapper

fun HiltContextWrapper(base: Context?, fragment: Fragment): HiltContextWrapper =
    FragmentComponentManager.createContextWrapper(base, fragment)

fun HiltContextWrapper(inflater: LayoutInflater, fragment: Fragment): HiltContextWrapper =
    FragmentComponentManager.createContextWrapper(inflater, fragment)
