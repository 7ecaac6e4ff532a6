/*
 * Shows a help page in a WebView under a secondary action bar that has only a subtitle, and
 * navigates up on Back. onAttach sets settingsStore from the application's r_2 entry point after
 * super.onAttach, so it is set before any view callback runs. Once the view exists, the WebView is
 * looked up in the activity, given a FilesystemWebViewClient and JavaScript, and loaded. The menu
 * provider is added for the view lifecycle, and its events are dispatched only while the fragment
 * is resumed.
 */
package com.brivinor.help

import actionbar.ActionBarPresets
import app.main.CameraState
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import com.brivinor.R
import com.brivinor.di.settings.VaultLocation
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.EntryPointAccessors
import javax.inject.Inject
import app.albums.view.AlbumsMenuProvider
import app.media3.r_2
import webclient.FilesystemWebViewClient

@AndroidEntryPoint
class HelpFragment : Fragment() {

    private val viewModel: CameraState by activityViewModels()

    /**
     * Null until onViewCreated assigns it.
     */
    var webView: WebView? = null

    /**
     * Built once with the fragment and registered again each time a view is created, bound to that
     * view's lifecycle.
     */
    private val menuProvider = AlbumsMenuProvider(1, this)

    @Inject
    lateinit var settingsStore: VaultLocation

    /**
     * The settings as the menu provider reads them.
     */
    val settings: VaultLocation
        get() = settingsStore

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Replaces any value set during super.onAttach with the settings from the r_2 entry point.
        settingsStore = EntryPointAccessors.fromApplication(context, r_2::class.java).getSettings()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Navigate up on back press.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            // Back always navigates up here, since this screen has nothing of its own to close
            // first.
            findNavController().navigateUp()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131558481, null)
    }

    override fun onResume() {
        super.onResume()

        // Set on every resume so that coming back from another screen restores this subtitle; no
        // title is shown, and a click on the title does nothing.
        viewModel.config.value = ActionBarPresets.secondary.copy(
            subTitle = getString(2132017497),
            title = "",
            onTitleClick = { },
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView = requireActivity().findViewById<WebView>(R.id.albumsWebView)
        webView!!.webViewClient = FilesystemWebViewClient(this)
        webView!!.settings.javaScriptEnabled = true
        webView!!.loadUrl("https://docs.example/help")

        /*
         * When this fragment is at the RESUMED state it further
         * dispatches the events.
         */
        requireActivity().addMenuProvider(
            menuProvider,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )

    }
}
