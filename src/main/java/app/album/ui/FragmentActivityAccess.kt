package app.album.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

internal fun Fragment.S(): FragmentActivity = requireActivity()
