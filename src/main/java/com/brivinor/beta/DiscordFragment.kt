/*
 * Acts as a destination that leaves at once. In onCreate it reads its two string arguments, pops
 * itself off the navigation back stack and opens the beta Discord link from the activity. If a
 * view is still requested, it inflates the Discord layout.
 */
package com.brivinor.beta

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.brivinor.lightspeed.R
import app.discord.DiscordLinks

class DiscordFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        // Popping before the link opens means pressing back afterwards does not return to this
        // screen.
        NavHostFragment.findNavController(this).popBackStack()
        DiscordLinks.openBetaDiscord(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_discord, container, false)
    }

    companion object {

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Stores both strings under the same keys that onCreate reads back.
         */
        fun newInstance(param1: String, param2: String) = DiscordFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putString(ARG_PARAM2, param2)
            }
        }
    }
}
