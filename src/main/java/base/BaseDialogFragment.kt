package base

import android.content.Context
import androidx.fragment.app.DialogFragment
import com.brivinor.lightspeed.AppComponentImpl
import com.brivinor.lightspeed.ComponentMarker
import com.brivinor.storage.unvaultmountselect.SelectUnvaultMountDialogFragment
import dagger.hilt.android.EntryPointAccessors

/**
 * Injecting base of SelectUnvaultMountDialogFragment: on the first attach its storage provider is
 * set from the application component.
 */
abstract class BaseDialogFragment : DialogFragment() {
    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            val component = EntryPointAccessors.fromApplication(context, ComponentMarker::class.java) as AppComponentImpl
            (this as SelectUnvaultMountDialogFragment).storage = component.getStorage()
        }
    }
}
