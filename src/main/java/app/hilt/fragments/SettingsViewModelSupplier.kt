/*
 * Returns the host activity's view model store (kind 0), creation extras (kind 1) or factory
 * (other kinds), for reaching activity-scoped view models.
 */
package app.hilt.fragments

import com.brivinor.settings.SettingsFragment

class SettingsViewModelSupplier(
    private val fragment: SettingsFragment,
    private val kind: Int
) : Function0<Any> {
    override fun invoke(): Any {
        when (kind) {
            1 -> return fragment.requireActivity().getDefaultViewModelCreationExtras()
            0 -> return fragment.requireActivity().getViewModelStore()
            else -> return fragment.requireActivity().getDefaultViewModelProviderFactory()
        }
    }
}
