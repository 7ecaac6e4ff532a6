package app.mediapager

import com.brivinor.media.pager.MediaPagerComposeFragment

/**
 * Resolves the view-model store, creation extras or factory from this fragment's activity, or the
 * fragment itself, depending on [kind].
 */
class FragmentViewModelSource(private val fragment: MediaPagerComposeFragment, private val kind: Int) : () -> Any {
    /**
     * Kind 0 gives the activity's store, 1 its extras and 2 its factory; any other kind returns
     * the fragment.
     */
    override fun invoke(): Any = when (kind) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        2 -> fragment.requireActivity().defaultViewModelProviderFactory
        else -> fragment
    }
}
