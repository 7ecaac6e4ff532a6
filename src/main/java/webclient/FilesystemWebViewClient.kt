package webclient

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.brivinor.settings.AboutSettingsFragment

/**
 * Keeps the help pages inside the fragment's WebView. A mailto link opens the in-app email dialog
 * and any other link opens outside the app.
 */
class FilesystemWebViewClient(private val fragment: Fragment) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        return when {
            url.startsWith("mailto:") -> {
                AboutSettingsFragment.writeEmailDialog(fragment.requireContext())
                true
            }
            url.startsWith(HELP_PAGES) -> false
            else -> {
                try {
                    fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                true
            }
        }
    }

    companion object {
        private const val HELP_PAGES = "https://docs.example/"
    }
}
