/*
 * Puts several function bodies behind one Function1, chosen by kind; invoke casts the four slots
 * back in the order each body needs. Kind 0 adds a navigation entry to the back stack. Kind 1
 * records a date in usage preferences while capping how many are stored. Kinds 2 and 3 act on a
 * value read from their argument. Kind 4 installs a prefetch registration, and kind 5 blends two
 * zoom transforms by a fraction. Any other kind forwards to AnchoredDraggableState.Companion.b.
 */
package app.navigation

import android.os.Bundle
import androidx.compose.foundation.gestures.W_2
import app.layout.PrefetchRegistration
import app.prefs.MutablePrefs
import app.prefs.PrefKey
import app.prefs.keys.PrefKeys
import app.prefs.util.PrefsUtil
import app.usage.UsageDateStorage
import app.zoom.LogLevel
import app.zoom.OffsetOps
import app.zoom.OriginOps
import app.zoom.ScaleFactorOps
import app.zoom.ScaleFactors
import app.zoom.ZoomTransform
import app.zoom.state.ZoomController
import kotlin.jvm.internal.Ref

/**
 * Function with several bodies selected by [kind]; the fields hold the values each body captured.
 */
class LambdaFunction(
    val f0: Any?, val f1: Any?, val f2: Any?, val f3: Any?,
    val kind: Int
) : Function1<Any?, Any?> {

    /**
     * Reorders the arguments so doImmediately lands in f0, as the kind 2 body expects, and fixes
     * kind to 2.
     */
    constructor(
        anim: androidx.compose.animation.core.d_2,
        state: androidx.compose.animation.core.m_2,
        rememberedCheckNeighbours: Function1<Any?, Any?>?,
        doImmediately: Ref.BooleanRef,
    ) : this(doImmediately, anim, state, rememberedCheckNeighbours, 2)

    override fun invoke(pVar: Any?): Any? {
        return when (kind) {
            0 -> {
                val navigated = f0 as Ref.BooleanRef
                val owner = f1 as MimeUtils
                val destination = f2 as androidx.navigation.y_2
                val args = f3 as Bundle?
                val entry = pVar as androidx.navigation.j
                // The flag is set before the entry is added, so the caller sees it even if
                // addToBackStack throws. The last argument is an empty list, where MultiTask kind
                // 0 passes a slice of its entry list.
                navigated.element = true
                owner.addToBackStack(destination, args, entry, emptyList())
                Unit
            }
            // Keeps dates in string-set preferences, with a running count and the last date
            // written. A date equal to the stored last date is only moved between keys. A new date
            // is added to targetKey's set and the count rises, after the oldest date is evicted if
            // the new total would reach 30. This body returns null, while the others return Unit
            // or a forwarded result.
            1 -> {
                val storage = f0 as UsageDateStorage
                val date = f1 as String
                val keyName = f2 as String
                val targetKey = f3 as PrefKey
                val prefs = pVar as MutablePrefs
                val zero = 0L
                // For a repeat of the last date, the count is not changed. The date is moved only
                // when findKeyHolding reports a holder whose name differs from keyName; if no
                // holder is found, nothing is written.
                if ((PrefsUtil.getOrDefault(prefs, UsageDateStorage.LAST_DATE_KEY, "") as String) == date) {
                    val storedKey = storage.findKeyHolding(prefs, date)
                    if (storedKey != null && storedKey.name != keyName) {
                        synchronized(storage) {
                            storage.removeDate(prefs, date)
                            // The stored collection is copied into a new HashSet before the date
                            // is added, so the set read from prefs is not changed in place.
                            val dates = HashSet(PrefsUtil.getOrDefault(prefs, targetKey, HashSet<String>()) as Collection<*>)
                            dates.add(date)
                            prefs.putSet(targetKey, dates)
                        }
                    }
                } else {
                    var count = PrefsUtil.getOrDefault(prefs, UsageDateStorage.COUNT_KEY, zero) as Long
                    // Eviction happens only when this addition would make the count exactly 30.
                    // For example, a stored count of 29 evicts one date and sets count to 28, and
                    // the put below stores 29 again.
                    if (count + 1L == 30L) {
                        // Full: drop the oldest stored date before adding a new one
                        synchronized(storage) {
                            // Re-reads the count inside the lock, and the decrement below uses
                            // this value, not the one read outside.
                            val currentCount = PrefsUtil.getOrDefault(prefs, UsageDateStorage.COUNT_KEY, zero) as Long
                            var oldestKeyName = ""
                            var oldestSet: Set<*> = HashSet<String>()
                            var oldestDate: String? = null
                            // Scans every Set-valued preference for the smallest date string,
                            // keeping the key name and set it came from. Strings are compared as
                            // text, so this matches date order only when the dates sort as text.
                            for ((key, value) in prefs.asMap()) {
                                if (value is Set<*>) {
                                    for (entryDate in value as Set<String>) {
                                        // Skips dates that are not strictly smaller, so on a tie
                                        // the first one met in the map's iteration order is kept.
                                        if (oldestDate != null && oldestDate.compareTo(entryDate) <= 0) {
                                            continue
                                        }
                                        oldestKeyName = (key as PrefKey).name
                                        oldestDate = entryDate
                                        oldestSet = value
                                    }
                                }
                            }
                            // Writes the oldest date's set back without that date, under a
                            // string-set key rebuilt from the stored key name.
                            val remaining = HashSet<Any?>(oldestSet)
                            remaining.remove(oldestDate)
                            prefs.putSet(PrefKeys.stringSetKey(oldestKeyName), remaining)
                            count = currentCount - 1L
                            prefs.put(UsageDateStorage.COUNT_KEY, count)
                        }
                    }
                    // After any eviction, the date joins targetKey's set and the count is
                    // incremented. Storing date as the last date makes a repeat call take the
                    // first branch.
                    val dates = HashSet(PrefsUtil.getOrDefault(prefs, targetKey, HashSet<String>()) as Collection<*>)
                    dates.add(date)
                    prefs.putSet(targetKey, dates)
                    prefs.put(UsageDateStorage.COUNT_KEY, count + 1L)
                    prefs.put(UsageDateStorage.LAST_DATE_KEY, date)
                }
                null
            }
            // Reads the current value from the argument and passes it through d_2.a. When the
            // returned value differs, the code writes it to both the internal and captured states
            // before the optional callback runs, then calls pulse.a() and sets doImmediately. When
            // it matches, only the callback runs. doImmediately is only ever set to true here.
            2 -> {
                val doImmediately = f0 as Ref.BooleanRef
                val anim = f1 as androidx.compose.animation.core.d_2
                val state = f2 as androidx.compose.animation.core.m_2
                val animation = f3 as Function1<Any?, Any?>?
                val pulse = pVar as androidx.compose.animation.core.k_2
                val internalState = anim.c
                androidx.compose.animation.core.e_2.n(pulse, internalState)
                val current = pulse.e as androidx.compose.runtime.b1_2
                val clamped = androidx.compose.animation.core.d_2.a(anim, current.value)
                if (clamped != current.value) {
                    // Out of bounds: store the clamped value and stop the animation
                    (internalState.q as androidx.compose.runtime.b1_2).value = clamped
                    (state.q as androidx.compose.runtime.b1_2).value = clamped
                    animation?.invoke(anim)
                    pulse.a()
                    doImmediately.element = true
                } else {
                    animation?.invoke(anim)
                }
                Unit
            }
            3 -> {
                // Works in steps: delta is the argument's current value minus previousValue, the
                // total from earlier calls.
                val previousValue = f0 as Ref.FloatRef
                val scrollScope = f1 as androidx.compose.foundation.gestures.i0_2
                val target = f2 as androidx.compose.foundation.gestures.I0_2
                val onValue = f3 as MultiTask
                val pulse = pVar as androidx.compose.animation.core.k_2
                val delta = ((pulse.e as androidx.compose.runtime.b1_2).value as Number).toFloat() - previousValue.element
                // The step goes through scrollScope.c only when W_2.a is false for it. If W_2.a is
                // also false for the step minus what scrollScope.c returns, pulse.a() is called
                // and the body returns before previousValue or onValue change.
                if (!W_2.a(delta)) {
                    if (!W_2.a(delta - scrollScope.c(target, delta))) {
                        pulse.a()
                        return Unit
                    }
                    previousValue.element += delta
                }
                // When onValue is a kind 3 MultiTask, it returns whether a scroll was performed; a
                // true result here calls pulse.a().
                if (onValue.invoke(previousValue.element) as Boolean) {
                    pulse.a()
                }
                Unit
            }
            // Builds a fresh registration marked active with the captured provider, layout state
            // and scheduler, and stores it in prefetchState.c. It returns a new x_2 built from 1
            // and prefetchState.
            4 -> {
                val prefetchState = f0 as androidx.compose.foundation.lazy.layout.N_2
                val itemProvider = f1 as androidx.compose.foundation.lazy.layout.A_2
                val layoutState = f2 as androidx.compose.ui.layout.s0_2
                val scheduler = f3 as androidx.compose.foundation.lazy.layout.b0_2
                val registration = PrefetchRegistration()
                registration.itemProvider = itemProvider
                registration.layoutState = layoutState
                registration.scheduler = scheduler
                registration.active = true
                prefetchState.c = registration
                androidx.compose.foundation.lazy.layout.x_2(1, prefetchState)
            }
            // Blends start and stop at fraction: each scale axis, each offset axis and the
            // rotation is computed by a_2.y from the start value, the stop value and fraction, and
            // the result is pushed to zoomController.
            5 -> {
                val start = f0 as ZoomTransform
                val stop = f1 as ZoomTransform
                val zoomController = f2 as ZoomController
                val animationName = f3 as String
                val fraction = pVar as Float
                val startRotation = start.rotation
                val startScale = start.scale
                val startRotationOrigin = start.rotationOrigin
                val stopRotation = stop.rotation
                val stopScale = stop.scale
                val stopRotationOrigin = stop.rotationOrigin
                var scaleOrigin = start.scaleOrigin
                val stopScaleOrigin = stop.scaleOrigin
                // Scale origins may differ only when at least one side's scale equals the empty
                // scale factors; otherwise this throws.
                if (!OriginOps.isSame(scaleOrigin, stopScaleOrigin)) {
                    val companion = ScaleFactorOps.COMPANION
                    if (!ScaleFactorOps.isSame(startScale, ScaleFactors.emptyOf(companion)) &&
                        !ScaleFactorOps.isSame(stopScale, ScaleFactors.emptyOf(companion))
                    ) {
                        throw IllegalArgumentException(
                            "When both start and stop TransformCompat's scale are not empty, their scaleOrigin must be the same: start.scaleOrigin=" +
                                OriginOps.describe(scaleOrigin) + ", stop.scaleOrigin=" + OriginOps.describe(stopScaleOrigin)
                        )
                    }
                }
                // Rotation origins may differ only when at least one side's rotation is exactly
                // zero; otherwise this throws.
                if (!OriginOps.isSame(startRotationOrigin, stopRotationOrigin) && startRotation != 0.0f && stopRotation != 0.0f) {
                    throw IllegalArgumentException(
                        "When both start and stop TransformCompat's rotation are not zero, their rotationOrigin must be the same: start.rotationOrigin=" +
                            OriginOps.describe(startRotationOrigin) + ", stop.rotationOrigin=" + OriginOps.describe(stopRotationOrigin)
                    )
                }
                // When origins differ and the stop scale is not empty, the stop origin is used;
                // otherwise the start origin is kept. For example, an empty start scale and a set
                // stop scale take the stop origin for the whole blend.
                if (!OriginOps.isSame(scaleOrigin, stopScaleOrigin) &&
                    !ScaleFactorOps.isSame(stopScale, ScaleFactors.emptyOf(ScaleFactorOps.COMPANION))
                ) {
                    scaleOrigin = stopScaleOrigin
                }
                // Uses the stop's rotation origin when the origins differ and the stop rotation is
                // non-zero, otherwise the start's. For example, start rotation 0 and stop 90 with
                // different origins uses the stop origin.
                val rotationOrigin =
                    if (!OriginOps.isSame(startRotationOrigin, stopRotationOrigin) && stopRotation != 0.0f) stopRotationOrigin else startRotationOrigin
                val scale = ScaleFactors.of(
                    android.support.v4.media.session.a_2.y(ScaleFactorOps.scaleX(startScale), ScaleFactorOps.scaleX(stopScale), fraction),
                    android.support.v4.media.session.a_2.y(ScaleFactorOps.scaleY(startScale), ScaleFactorOps.scaleY(stopScale), fraction)
                )
                val startOffset = start.offset
                val stopOffset = stop.offset
                val offset = com.google.android.gms.internal.measurement.y1_2.a(
                    android.support.v4.media.session.a_2.y(OffsetOps.x(startOffset), OffsetOps.x(stopOffset), fraction),
                    android.support.v4.media.session.a_2.y(OffsetOps.y(startOffset), OffsetOps.y(stopOffset), fraction)
                )
                val rotation = android.support.v4.media.session.a_2.y(startRotation, stopRotation, fraction)
                val newUserTransform = ZoomTransform(scale, offset, rotation, scaleOrigin, rotationOrigin)
                val logger = zoomController.logger
                val level = LogLevel.Verbose
                // The message, including the formatted transform, is built only when Verbose is at
                // or above the logger's level. The transform is applied on every call either way.
                if (level >= logger.level) {
                    logger.pipeline.log(
                        level,
                        logger.tag,
                        "ZoomableState. " + animationName + ". animated running. fraction=" + fraction +
                            ", userTransform=" + com.google.android.gms.internal.measurement.a2_2.D(newUserTransform)
                    )
                }
                zoomController.updateUserTransform(newUserTransform)
                Unit
            }
            else -> androidx.compose.material.AnchoredDraggableState.Companion.b(
                f0 as Function1<Any?, Any?>,
                f1 as Function0<Any?>,
                f2 as androidx.compose.animation.core.l_2,
                f3 as Function1<Any?, Any?>,
                pVar
            )
        }
    }
}
