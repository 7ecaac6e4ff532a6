/*
 * One callback class implements six interfaces, and kind, fixed at construction, picks the
 * behaviour inside each method that branches on it. applyTransfer maps one colour component
 * through an sRGB or TransferCurves curve. apply pulls names or lists of track names out of its
 * argument. onApplyInsets copies insets into a view's vertical padding. create, accept and invoke
 * ignore kind, and apply with kind 25 builds a MultiHandler(27) whose apply falls through to the
 * name branch.
 */
package app.runtime.tasks

import android.view.View
import androidx.camera.camera2.internal.t0_2
import app.collections.FrozenList
import app.collections.ListViews
import app.colorspace.TransferCurves
import app.colorspace.TransferFunction
import app.components.InstanceFactory
import app.events.EventAction
import app.events.ValueConsumer
import app.graphics.EdgeInsets
import app.mapping.Mapper
import app.media.NamedEntry
import app.player.PendingEntry
import app.player.TrackOwner
import app.render.RendererNode
import app.viewsupport.InsetsListener
import app.viewsupport.InsetsState
import com.google.firebase.installations.FirebaseInstallationsRegistrar

// Shared callback; kind selects the behaviour of each implemented interface.
class MultiHandler(
    val kind: Int,
) : EventAction,
    TransferFunction,
    InsetsListener,
    InstanceFactory,
    Mapper,
    ValueConsumer {
    /**
     * Kinds without a case return d unchanged. Both sRGB branches work on the magnitude and
     * restore d's sign with copySign, so negative inputs mirror positive ones.
     */
    override fun applyTransfer(d: Double): Double = when (kind) {
        // sRGB encoding curve (linear to encoded)
        14 -> {
            var value = if (d < 0.0) -d else d
            val divisor: Double
            // Example: d = -0.001 is below the threshold, so the result is 0.001 /
            // 0.07739938080495357 ≈ 0.01292, then -0.01292 after copySign.
            if (value >= 0.0031308049535603718) {
                value = Math.pow(value, 0.4166666666666667) - 0.05213270142180095
                divisor = 0.9478672985781991
            } else {
                divisor = 0.07739938080495357
            }
            Math.copySign(value / divisor, d)
        }

        // sRGB decoding curve (encoded to linear)
        15 -> {
            val value = if (d < 0.0) -d else d
            val linear =
                if (value >= 0.04045) {
                    // Example: d = 0.5 passes the 0.04045 test, giving pow(0.47393 + 0.05213, 2.4)
                    // = pow(0.52607, 2.4) ≈ 0.214.
                    Math.pow(0.9478672985781991 * value + 0.05213270142180095, 2.4)
                } else {
                    value * 0.07739938080495357
                }
            Math.copySign(linear, d)
        }

        // Kinds 16 to 19 delegate to TransferCurves, pairing each encode or decode call with its
        // own parameter set.
        16 -> TransferCurves.encodePrimary(TransferCurves.PRIMARY_PARAMS, d)
        17 -> TransferCurves.decodePrimary(TransferCurves.PRIMARY_PARAMS, d)
        18 -> TransferCurves.encodeSecondary(TransferCurves.SECONDARY_PARAMS, d)
        19 -> TransferCurves.decodeSecondary(TransferCurves.SECONDARY_PARAMS, d)
        else -> d
    }

    override fun accept(o: Any?) {
        (o as PendingEntry).value
    }

    override fun apply(o: Any?): Any? =
        when (kind) {
            24 -> (o as RendererNode).javaClass.simpleName
            // Each track is mapped through MultiHandler(27), whose apply reaches the else branch
            // and yields the entry's name, and the resulting names are copied into a FrozenList.
            25 -> FrozenList.copyOf(
                ListViews.transform(
                    (o as TrackOwner).tracks().items,
                    MultiHandler(27),
                ),
            )

            else -> (o as NamedEntry).name
        }

    /**
     * Every kind delegates to the same registrar call with the given container.
     */
    override fun create(container: t0_2): Any? = FirebaseInstallationsRegistrar.a(container)

    override fun invoke(o: Any?) {
        o as EventTarget
    }

    /**
     * Both branches take the same steps: top and bottom padding become the insets read with mask
     * 519, left and right padding are kept, and insets is returned as received.
     */
    override fun onApplyInsets(view: View, insets: InsetsState): InsetsState =
        when (kind) {
            21 -> {
                val edges: EdgeInsets = insets.impl.getInsets(519)
                val top = edges.top
                val bottom = edges.bottom
                view.setPadding(view.paddingLeft, top, view.paddingRight, bottom)
                insets
            }

            else -> {
                val edges: EdgeInsets = insets.impl.getInsets(519)
                val top = edges.top
                val bottom = edges.bottom
                view.setPadding(view.paddingLeft, top, view.paddingRight, bottom)
                insets
            }
        }
}
