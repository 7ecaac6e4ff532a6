/*
 * A list row that shows a vault's title, its item and file counts, and an error icon. At
 * construction it asks Hilt for the settings object, unless it is in edit mode. It then inflates
 * its layout and binds the child views. The title setter checks the title against the login type
 * from settings and shows or hides the error icon. The count setters fill the text views through
 * format strings.
 */
package app.vaultlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import app.listeners.ClickListener
import androidx.viewbinding.ViewBindings
import com.google.android.gms.internal.ads.Lc_2
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.lightspeed.AppScopedComponent

class VaultItemView(context: Context) : RelativeLayout(context), GeneratedComponentManager<Any> {
    /**
     * Guards the injection so that settings is assigned only once.
     */
    var injected = false
    private val binding: Lc_2
    private var cm: ViewComponentManager? = null
    lateinit var settings: VaultLocation

    /**
     * A blank title leaves the error icon visible. Under login type 524290, a title such as "12a"
     * fails toInt, sets the error and returns before the icon is hidden. Any other title hides the
     * icon.
     */
    var title: String? = ""
        set(value) {
            field = value
            (binding.Y as TextView).text = value
            if (value == "") {
                setError(2132018035)
            } else {
                val settings = settings as AppSettings
                val lm = settings.loginType
                // This login type only accepts numeric passwords
                if (lm == 524290) {
                    try {
                        value!!.toInt()
                    } catch (e: NumberFormatException) {
                        setError(2132018038)
                        return
                    }
                }
                (binding.b as ImageView).visibility = View.GONE
            }
        }

    /**
     * The component manager is created on the first call and reused after that.
     */
    override fun generatedComponent(): Any {
        if (cm == null) {
            cm = ViewComponentManager(this, false)
        }
        return cm!!.generatedComponent()
    }

    init {
        // In edit mode the injection is skipped, so settings stays unassigned.
        if (!isInEditMode) {
            if (!injected) {
                injected = true

                val mm = generatedComponent() as LoginMode
                val v = mm as AppScopedComponent
                val ties = v.appComponent
                val provider = ties.settingsProvider
                val x = provider.get()
                settings = x as VaultLocation
            }
        }

        LayoutInflater.from(context).inflate(2131558606, this)
        // Every view of the layout must be found, else the missing id is reported
        var missingId = 2131362142
        var bound: Lc_2? = null
        val errorIcon = ViewBindings.findChildViewById(this, 2131362142) as ImageView?
        if (errorIcon != null) {
            missingId = 2131362213
            val filesText = ViewBindings.findChildViewById(this, 2131362213) as TextView?
            if (filesText != null) {
                missingId = 2131362321
                val itemsText = ViewBindings.findChildViewById(this, 2131362321) as TextView?
                if (itemsText != null) {
                    missingId = 2131362719
                    val titleText = ViewBindings.findChildViewById(this, 2131362719) as TextView?
                    if (titleText != null) {
                        missingId = 2131362722
                        // These last two views are only checked for presence and are not stored in
                        // the binding.
                        if ((ViewBindings.findChildViewById(this, 2131362722) as TextView?) != null) {
                            missingId = 2131362723
                            if ((ViewBindings.findChildViewById(this, 2131362723) as TextView?) != null) {
                                bound = Lc_2()
                                bound.b = errorIcon
                                bound.q = filesText
                                bound.X = itemsText
                                bound.Y = titleText
                            }
                        }
                    }
                }
            }
        }
        binding = bound ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(missingId))

        // Converts 8 dp to pixels: at density 2.0 this gives 16 px on every side.
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)

        // Assigning the title runs its setter, so a new row starts with the error icon shown and
        // both counts at 0.
        title = title
        setItemsInVault(0)
        setFilesInVault(0)
    }

    /**
     * Shows the error icon and attaches a ClickListener that carries the resource r.
     */
    fun setError(r: Int) {
        (binding.b as ImageView).visibility = View.VISIBLE
        (binding.b as ImageView).setOnClickListener(ClickListener(this, r, 1))
    }

    fun setItemsInVault(count: Int) {
        (binding.X as TextView).text = context.getString(2132017531, count.toString())
    }

    fun setFilesInVault(count: Int) {
        (binding.q as TextView).text = context.getString(2132017454, count.toString())
    }
}
