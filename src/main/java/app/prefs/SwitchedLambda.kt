package app.prefs

import A0.l_2
import C.u_2
import H.r_2
import ads.AdsController
import albums.data.AlbumsRequest
import albums.model.AlbumsSelection
import albums.viewmodel.AlbumsViewModel
import android.content.Context
import android.view.ViewGroup
import androidx.camera.lifecycle.LifecycleCameraProvider
import androidx.compose.foundation.gestures.D0_2
import androidx.compose.foundation.gestures.L0_2
import androidx.compose.foundation.gestures.n0_2
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.layout.I_2
import androidx.compose.foundation.lazy.layout.i0_2
import androidx.compose.foundation.lazy.layout.x_2
import androidx.compose.foundation.lazy.layout.z_2
import androidx.compose.foundation.o0
import androidx.compose.foundation.pager.h_2
import androidx.compose.runtime.I0_2
import androidx.compose.runtime.U0_2
import androidx.compose.runtime.W0_2
import androidx.compose.runtime.Y0
import androidx.compose.runtime.b1_2
import androidx.compose.ui.input.pointer.n_2
import androidx.compose.ui.layout.B_2
import androidx.compose.ui.layout.c0_2
import androidx.compose.ui.layout.d0_2
import androidx.compose.ui.layout.e0_2
import androidx.compose.ui.node.C0_2
import billing.BillingRepository
import coil3.compose.q_2
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.internal.ads.b3_2
import com.google.android.gms.internal.measurement.z1_2
import com.zaldavio.billing.model.SubscriptionOffer
import com.zaldavio.billing.model.SubscriptionPricingPhase
import com.brivinor.albums.AlbumsFragment
import com.brivinor.di.settings.SettingsRepository
import com.brivinor.settings.OnlineBackupSettingsFragment
import nb.A_2
import purchases.PurchasesLoadState
import purchases.PurchasesRepository
import usage.DailyUsageTracker
import zb.k_2

/**
 * One function object for many call sites: [caseIndex] picks the branch that runs,
 * [captured] is the object that branch works on.
 */
class SwitchedLambda(val caseIndex: Int, val captured: Any?) : k_2 {

    /**
     * Always selects case 23 with the pager node as the captured value; gestureScope is not kept.
     */
    constructor(pagerNode: androidx.compose.foundation.pager.N_2, gestureScope: n0_2) : this(23, pagerNode)

    /**
     * Each branch casts captured and arg to the types its case expects, so a mismatched pair
     * throws ClassCastException. Any index above 28 falls into the last branch.
     */
    override fun invoke(arg: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                val store = captured as PreferencesStore
                val context = arg as Context
                val name = store.storeName
                val keysToMigrate = d2.k_2.a
                val shouldRunMigration = d2.j(keysToMigrate, null)
                val migrate = d2.i_2(3, null)
                val keys = c2.d_2.a
                z1_2.F(c2.c_2(context, name, keys, shouldRunMigration, migrate))
            }
            1 -> {
                val fragment = captured as OnlineBackupSettingsFragment
                val account = arg as GoogleSignInAccount
                val preference = fragment.accountPreference
                // Without an account preference the account is ignored and nothing is updated.
                if (preference != null) {
                    preference.y(fragment.getString(2132017802, account.email))
                }
                A_2.a
            }
            2 -> {
                val repository = captured as BillingRepository
                val productsById = arg as Map<*, *>
                val offers = ArrayList<SubscriptionOffer>()
                // Only the map's values are read. A product with a null offer list adds nothing,
                // and every offer entry of a product becomes its own SubscriptionOffer.
                for (product in productsById.values as Collection<Z4.k_2>) {
                    val offerDetailsList = product.i
                    if (offerDetailsList != null) {
                        for (offerDetails in offerDetailsList as Iterable<Z4.j>) {
                            val offerToken = offerDetails.a
                            val pricingPhases = offerDetails.b
                            val phases = SubscriptionPricingPhase.createVaultyPricingPhaseList(pricingPhases)
                            offers.add(SubscriptionOffer(product, offerToken, phases))
                        }
                    }
                }
                // The list is published even when empty, so an empty map clears earlier offers.
                repository.subscriptionOffers.l(offers)
                A_2.a
            }
            3 -> {
                val handler = (captured as G0.i_2).X
                // With no handler the event counts as handled.
                if (handler != null) handler.a(arg) else true
            }
            4 -> {
                (captured as r_2).l(arg)
                A_2.a
            }
            5 -> (captured as l_2).f(arg as Int)
            6 -> {
                // Set entries holding today's stamp are reduced to that stamp, the others are removed;
                // the number kept is stored under the count key.
                val tracker = captured as DailyUsageTracker
                val preferences = arg as e2.b_2
                val countKey = DailyUsageTracker.ACTIVE_TODAY_COUNT
                var activeCount = 0L
                // Only Set-valued entries are touched; values of other types are left as they are.
                for (entry in preferences.a().entries) {
                    if (entry.value is Set<*>) {
                        val key = entry.key as e2.e_2
                        val value = entry.value as Set<*>
                        val today = tracker.dayStamp(System.currentTimeMillis())
                        if (value.contains(today)) {
                            // Example: an entry {d1, today} becomes {today}; an entry without
                            // today's stamp is removed.
                            preferences.d(key, java.util.Set.of(today))
                            activeCount += 1L
                            continue
                        }
                        preferences.c(key)
                    }
                }
                // With no active entries the count key is removed instead of being stored as 0.
                if (activeCount == 0L) {
                    preferences.c(countKey)
                } else {
                    preferences.d(countKey, activeCount)
                }
                null
            }
            7 -> A_2.a
            8 -> {
                val fragment = captured as AlbumsFragment
                val selection = arg as AlbumsSelection
                val viewModelLazy = fragment.viewModelLazy
                (viewModelLazy.value as AlbumsViewModel).selection().l(selection)
                val request = (viewModelLazy.value as AlbumsViewModel).request
                val type = fragment.albumsConfig().type
                request.l(AlbumsRequest(type))
                (viewModelLazy.value as AlbumsViewModel).reload()
                (viewModelLazy.value as AlbumsViewModel).pendingEvent.l(null)
                A_2.a
            }
            9 -> {
                val sizeResolver = captured as coil3.size.j
                val packedSize = (arg as o1.l_2).a
                // Width sits in the high 32 bits and height in the low 32; 0x00000064000000C8
                // gives 100 and 200.
                val constraints = o1.b_2.b((packedSize shr 32).toInt(), (packedSize and 0xffffffffL).toInt(), 5)
                (sizeResolver as q_2).f(constraints)
                A_2.a
            }
            10 -> {
                val controller = captured as AdsController
                // Other load states leave the setting and the ad view unchanged.
                if ((arg as PurchasesLoadState) == PurchasesLoadState.Loaded) {
                    val settings = controller.settings
                    val showAds = !(controller.purchases as PurchasesRepository).isAdFree()
                    (settings as SettingsRepository).putBoolean("should_show_ads", showAds)
                    controller.shouldShowAds()
                    if (!controller.shouldShowAds()) {
                        val adView = controller.adView
                        // The view is detached only when it has a parent, and only if that parent
                        // is a ViewGroup.
                        if (adView != null && adView.parent != null) {
                            (adView.parent as? ViewGroup)?.removeView(controller.adView)
                        }
                    }
                }
                A_2.a
            }
            11 -> LifecycleCameraProvider.Companion.a(captured as androidx.camera.lifecycle.e_2, arg as Void?)
            12 -> (captured as u_2).m
            13 -> {
                val scrollState = captured as o0
                val floatValue = arg as Float
                // Z carries the fraction left over from earlier calls. Value 10, delta 2.7 and
                // carry 0.2 give target 12.9, consumed 2.9, new value 13 and carry -0.1.
                val target = scrollState.a() + floatValue + scrollState.Z
                val clamped = P7.a_2.s(target, 0.0f, (scrollState.Y as W0_2).e().toFloat())
                val withinBounds = target == clamped
                val consumed = clamped - scrollState.a()
                val rounded = Math.round(consumed)
                val newValue = scrollState.a() + rounded
                (scrollState.b as W0_2).g(newValue)
                scrollState.Z = consumed - rounded
                // Inside bounds the whole delta is reported. At the edge only the clamped part is
                // reported: value 95, max 100 and delta 10 return 5.
                if (!withinBounds) consumed else floatValue
            }
            14 -> {
                val scrollableNode = captured as D0_2
                val coordinates = arg as B_2
                val contentInView = scrollableNode.i1
                contentInView.V0 = coordinates
                // The check runs only while X0 is set, and X0 is cleared on every call.
                if (contentInView.X0) {
                    val bounds = contentInView.B0()
                    if (bounds != null && !contentInView.C0(bounds, androidx.compose.runtime.Y0)) {
                        contentInView.W0 = true
                        contentInView.D0()
                    }
                }
                contentInView.X0 = false
                A_2.a
            }
            15 -> {
                val scrollingLogic = captured as L0_2
                val delta = arg as K0.c_2
                val consumed = scrollingLogic.c(scrollingLogic.k, delta.a, scrollingLogic.j)
                K0.c_2(consumed)
            }
            16 -> {
                val gridState = captured as androidx.compose.foundation.lazy.grid.i_2
                // The delta is negated on entry and again on return, so the caller gets back the
                // consumed part in its own sign.
                var delta = -(arg as Float)
                val layoutInfoState = gridState.X
                // When the grid cannot move in that direction, nothing is consumed and 0 is
                // returned.
                if (delta < 0.0f && !gridState.k() || delta > 0.0f && !gridState.i()) {
                    delta = 0.0f
                } else {
                    if (!(Math.abs(gridState.Y) <= 0.5f)) {
                        d0.a_2.c("entered drag with non-zero pending scroll")
                    }
                    // Y accumulates across calls and is handed on only once its magnitude exceeds
                    // 0.5.
                    gridState.Y += delta
                    if (Math.abs(gridState.Y) > 0.5f) {
                        val pendingScroll = gridState.Y
                        Bb.b_2.s(pendingScroll)
                        val layoutInfoHolder = layoutInfoState as b1_2
                        layoutInfoHolder.value
                        val consumed = pendingScroll - gridState.Y
                        val layoutInfo = layoutInfoHolder.value as androidx.compose.foundation.lazy.grid.d_2
                        if (gridState.H0) {
                            gridState.b.c(gridState.J0, consumed, layoutInfo)
                        }
                    }
                    // A remainder above 0.5 counts as not consumed. Arg -10 with 3 left in Y
                    // returns -7, and Y resets to 0.
                    if (!(Math.abs(gridState.Y) <= 0.5f)) {
                        delta -= gridState.Y
                        gridState.Y = 0.0f
                    }
                }
                -delta
            }
            17 -> LazyGridState.Companion.c(captured as androidx.compose.foundation.lazy.grid.e_2, arg as List<*>)
            18 -> x_2(0, captured as z_2)
            19 -> x_2(2, captured as I_2)
            20 -> {
                val handler = captured as G0.k_2?
                if (handler != null) handler.a(arg) else true
            }
            21 -> {
                val ref = captured as kotlin.jvm.internal.x_2
                val prefetchState = (arg as i0_2).Q0
                var prefetchStates: Any? = ref.b
                // The list is created on the first match, and later matches are appended to it.
                if (prefetchStates != null) {
                    (prefetchStates as MutableList<Any?>).add(prefetchState)
                } else {
                    prefetchStates = z1_2.J(prefetchState)
                }
                ref.b = prefetchStates
                // Traversal goes on past this node without visiting its children.
                C0_2.SkipSubtreeAndContinueTraversal
            }
            22 -> {
                val pages = captured as ArrayList<*>
                val scope = arg as c0_2
                val size = pages.size
                for (i in 0 until size) {
                    val page = pages[i] as h_2
                    val placeables = page.b
                    val isVertical = page.h
                    // Int.MIN_VALUE marks a page that has not been positioned yet.
                    if (page.l == Int.MIN_VALUE) {
                        d0.a_2.a("position() should be called first")
                    }
                    val count = placeables.size
                    for (j in 0 until count) {
                        val placeable = placeables[j] as d0_2
                        val offsets = page.j
                        // offsets hold one x,y pair per placeable, at 2j and 2j+1. They are packed
                        // with x high and y low, so x=3, y=7 gives 0x0000000300000007.
                        val index = j * 2
                        val x = offsets[index]
                        val packed = (offsets[index + 1].toLong() and 0xffffffffL) or (x.toLong() shl 32)
                        val offset = o1.j.d(packed, page.c)
                        if (isVertical) {
                            c0_2.o(scope, placeable, offset)
                        } else {
                            val layerBlock = e0_2.X
                            // Mirroring applies only when the layout is not Ltr and scope.e() is
                            // non-zero. With scope.e()=1080, placeable.b=200 and x=100, the new x
                            // is 780 and y is kept.
                            if (scope.d() != o1.m_2.Ltr && scope.e() != 0) {
                                // mirror the x position for right-to-left layouts
                                val mirroredX = scope.e() - placeable.b
                                c0_2.a(scope, placeable)
                                placeable.S(
                                    o1.j.d(
                                        ((offset and 0xffffffffL).toInt().toLong() and 0xffffffffL)
                                            or ((mirroredX - (offset shr 32).toInt()).toLong() shl 32),
                                        placeable.Z
                                    ),
                                    0.0f,
                                    layerBlock
                                )
                            } else {
                                c0_2.a(scope, placeable)
                                placeable.S(o1.j.d(offset, placeable.Z), 0.0f, layerBlock)
                            }
                        }
                    }
                }
                A_2.a
            }
            23 -> {
                val pagerNode = captured as androidx.compose.foundation.pager.N_2
                val floatValue = arg as Float
                val pagerState = pagerNode.b
                // If o() is 0 the page delta is 0 rather than a division by zero.
                val pageDelta = Bb.b_2.s(if (pagerState.o() != 0) floatValue / pagerState.o() else 0.0f)
                val targetPage = pagerState.g(pagerState.h() + pageDelta)
                (pagerState.U0 as W0_2).g(targetPage)
                A_2.a
            }
            24 -> {
                val dragObserver = captured as b3_2
                val change = arg as androidx.compose.ui.input.pointer.o_2
                val positionChange = n_2.f(change, false)
                val coordinates = (dragObserver.d as m0.h_2).c() as B_2?
                if (coordinates != null) {
                    val selectable = dragObserver.e as androidx.compose.foundation.text.selection.j
                    val selectableId = dragObserver.c
                    if (coordinates.i() && androidx.compose.foundation.text.selection.l_2.a(selectable, selectableId)) {
                        // The movement collects in b; a advances by b, and then b goes back to
                        // zero.
                        dragObserver.b = K0.c_2.f(dragObserver.b, positionChange)
                        val dragDelta = dragObserver.b
                        val newPosition = K0.c_2.f(dragObserver.a, dragDelta)
                        androidx.compose.foundation.text.selection.c_2.T.getWord()
                        dragObserver.a = newPosition
                        dragObserver.b = K0.c_2.b.getZero_F1C5BW0()
                    }
                }
                // Runs on every call, also when the coordinates are null or the check fails.
                change.a()
                A_2.a
            }
            25 -> {
                (captured as androidx.compose.runtime.A_2).c(arg)
                A_2.a
            }
            26 -> {
                val recomposer = captured as I0_2
                val cause = arg as Throwable?
                val cancellation = Tc.y_2.a("Recomposer effect job completed", cause)
                // With an effect job, the state goes to ShuttingDown and the job is cancelled. The
                // completion handler is registered after q is cleared. Without a job, the
                // cancellation is kept in d and the state goes straight to ShutDown.
                synchronized(recomposer.b) {
                    val effectJob = recomposer.c
                    if (effectJob != null) {
                        recomposer.t.k(null, androidx.compose.runtime.C0_2.ShuttingDown)
                        effectJob.a(cancellation)
                        recomposer.q = null
                        effectJob.r(Pa.c_2(19, recomposer, cause))
                    } else {
                        recomposer.d = cancellation
                        recomposer.t.k(null, androidx.compose.runtime.C0_2.ShutDown)
                    }
                }
                A_2.a
            }
            27 -> {
                (captured as U0_2).g(arg as Float)
                A_2.a
            }
            28 -> {
                (captured as W0_2).g(arg as Int)
                A_2.a
            }
            else -> {
                (captured as Y0).g(arg as Long)
                A_2.a
            }
        }
    }
}
