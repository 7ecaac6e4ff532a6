/*
 * Shows PageRegistry's visible pages as RecyclerView rows. The list is loaded once in the
 * constructor. A type-0 CallbackObserver then replaces it and calls notifyDataSetChanged whenever
 * the registry reports a change. onCreateViewHolder inflates a row and checks five child views in
 * a fixed order. onBindViewHolder fills those views from a page and attaches PageClickHandler
 * instances with codes 0, 1 and 2.
 */
package app.actioncenter

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.camera2.internal.t0_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import java.lang.ref.WeakReference

/**
 * CallbackObserver type 0 reads filter again on every refresh, so each reload asks listVisible for
 * the same set as the first load.
 */
class ActionCenterAdapter(
    internal val filter: Int,
    private val fragment: Fragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    constructor(fragment: Fragment) : this(0, fragment)

    /**
     * requireContext throws if the fragment is not attached, so the adapter can only be built
     * while the fragment has a context.
     */
    private val inflater = LayoutInflater.from(fragment.requireContext())
    internal var items = PageRegistry.listVisible(filter)

    /**
     * Held by the adapter for as long as the list shows, as the registry only keeps a weak
     * reference to it.
     */
    private val observer = CallbackObserver(0, this)

    init {
        val observerRef = WeakReference(observer)
        PageRegistry.observers.add(observerRef)
        // Stable ids must be switched on before a RecyclerView observes the adapter, since
        // RecyclerView rejects the change after that; the ids come from getItemId.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A page's row id is its hashCode, so a page still listed after a refresh keeps its id while
     * its hashCode is unchanged.
     */
    override fun getItemId(position: Int): Long {
        return items[position].hashCode().toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ActionCenterViewHolder
        val page = items[position]
        val binding = viewHolder.binding

        // The host is reset on every bind, so a page always points at the fragment of the holder
        // now showing it.
        page.host = viewHolder.fragment

        val title = page.title
        // Holders are reused, so both branches set visibility; without the GONE branch, a row
        // whose page has no title could keep the previous page's button.
        if (title != null) {
            val btn = binding.H0 as Button
            btn.setVisibility(View.VISIBLE)
            btn.setText(title)
            val handler = PageClickHandler(page, 0)
            btn.setOnClickListener(handler)
        } else {
            (binding.H0 as Button).setVisibility(View.GONE)
        }

        val summary = page.summary
        if (summary != null) {
            val btn2 = binding.X as Button
            btn2.setVisibility(View.VISIBLE)
            btn2.setText(summary)
            val handler2 = PageClickHandler(page, 1)
            btn2.setOnClickListener(handler2)
        } else {
            (binding.X as Button).setVisibility(View.GONE)
        }

        val icon = binding.Z as ImageView
        val closeBtn = binding.Y as ImageView
        val subtitle = binding.I0 as TextView

        icon.setImageResource(page.iconRes)

        val pageSubtitle = page.subtitle
        // Without a subtitle the subtitle resource is shown instead; setText with an Int treats it
        // as a string resource id.
        if (pageSubtitle != null) {
            subtitle.setText(pageSubtitle)
        } else {
            subtitle.setText(page.subtitleRes)
        }

        val movement = LinkMovementMethod.getInstance()
        subtitle.setMovementMethod(movement)

        // INVISIBLE rather than GONE keeps the view's space, so rows keep the same layout whether
        // or not the page is selected.
        val visibility = if (!page.isSelected) View.INVISIBLE else View.VISIBLE
        closeBtn.setVisibility(visibility)

        val closeHandler = PageClickHandler(page, 2)
        closeBtn.setOnClickListener(closeHandler)
        closeBtn.setImageResource(2131231032)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        val view = inflater.inflate(2131558428, parent, false)

        // The id being looked up, reported if that child view is missing
        var id = 2131361932
        val btn1: Button? = ViewBindings.findChildViewById(view, 2131361932)
        if (btn1 != null) {
            id = 2131362103
            val closeBtn: ImageView? = ViewBindings.findChildViewById(view, 2131362103)
            if (closeBtn != null) {
                id = 2131362295
                val icon: ImageView? = ViewBindings.findChildViewById(view, 2131362295)
                if (icon != null) {
                    id = 2131362352
                    val btn2: Button? = ViewBindings.findChildViewById(view, 2131362352)
                    if (btn2 != null) {
                        id = 2131362696
                        val subtitle: TextView? = ViewBindings.findChildViewById(view, 2131362696)
                        if (subtitle != null) {
                            val root = view as ConstraintLayout
                            val binding = t0_2(root, btn1, closeBtn, icon, btn2, subtitle, 14)
                            return ActionCenterViewHolder(binding, fragment)
                        }
                    }
                }
            }
        }

        // id holds the last id tried. For example, if the icon lookup fails, id is still
        // 2131362295, and that resource name goes into the message.
        val resName = view.getResources().getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resName)
    }
}
