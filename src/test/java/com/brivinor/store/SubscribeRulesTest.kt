package com.brivinor.store

import android.os.Looper
import app.subscribe.SubscribeViewModel
import app.wiring.ProductRepository
import app.wiring.PurchaseRepository
import billing.TimedPurchasesResult
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesResult
import com.brivinor.lightspeed.AppComponentImpl
import com.brivinor.lightspeed.ComponentMarker
import dagger.hilt.android.EntryPointAccessors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscribeRulesTest {
    private val component = EntryPointAccessors.fromApplication(RuntimeEnvironment.getApplication(), ComponentMarker::class.java) as AppComponentImpl
    private val purchases = component.purchaseRepositoryProvider.get() as PurchaseRepository
    private val viewModel = SubscribeViewModel(component.productRepositoryProvider.get() as ProductRepository, purchases)

    private fun idle() = repeat(20) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun result(code: Int, time: Long = System.currentTimeMillis()) =
        TimedPurchasesResult(PurchasesResult(BillingResult.newBuilder().setResponseCode(code).build(), emptyList()), time)

    @Test
    fun theScreenOffersTheMonthlyPremiumWithItsWeekOfTrial() {
        viewModel.screenState.observeForever { }
        idle()
        val state = viewModel.screenState.value!!
        assertEquals("vaulty_premium", viewModel.product.value!!.productDetails.productId)
        assertEquals("\$9.99", state.offerPrice)
        assertEquals(7, state.trialLength)
        assertTrue(state.displayTrialOffer)
        assertFalse(state.displayNonTrialOffer)
    }

    @Test
    fun eachPurchaseEndHasItsMessageForFiveSeconds() {
        viewModel.screenState.observeForever { }
        purchases.purchaseResult.value = result(0)
        assertEquals(2132017960, viewModel.screenState.value!!.purchaseErrorMessage)
        assertTrue(viewModel.screenState.value!!.purchaseSuccess)
        purchases.purchaseResult.value = result(7)
        assertEquals(2132017956, viewModel.screenState.value!!.purchaseErrorMessage)
        assertFalse(viewModel.screenState.value!!.purchaseSuccess)
        purchases.purchaseResult.value = result(3)
        assertEquals(2132017957, viewModel.screenState.value!!.purchaseErrorMessage)
        purchases.purchaseResult.value = result(1, System.currentTimeMillis() - 6_000)
        assertNull(viewModel.screenState.value!!.purchaseErrorMessage)
        assertFalse(viewModel.screenState.value!!.purchaseSuccess)
    }
}
