package contextfix

import android.content.Context
import dagger.hilt.android.flags.FragmentGetContextFix

object ContextChecks {
    /**
     * Whether a detached Hilt fragment may still hand out its context.
     */
    @JvmStatic
    fun isGetContextFixDisabled(context: Context?): Boolean =
        FragmentGetContextFix.isFragmentGetContextFixDisabled(context)
}
