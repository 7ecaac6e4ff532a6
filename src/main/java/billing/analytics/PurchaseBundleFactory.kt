/*
 * Builds the analytics bundle for a subscription offer: product id, name, type, price and
 * currency. An offer with a trial phase gets "__trial" appended to its id and reports a price of
 * zero.
 */
package billing.analytics

import android.os.Bundle
import billing.SubscriptionPricingPhase
import billing.SubscriptionProductOffer
import app.events.EventDispatcher
import install.InstallTimingSettings
import com.android.billingclient.api.ProductDetails

class PurchaseBundleFactory(@JvmField val analytics: EventDispatcher, @JvmField val installTimingSettings: InstallTimingSettings) {

  companion object {
    @JvmStatic
    fun toAnalyticsBundle(purchase: SubscriptionProductOffer): Bundle {
      val hasTrial = purchase.hasTrialPhase()
      val pricingPhases: List<SubscriptionPricingPhase> = purchase.pricingPhases
      val detailsValue: ProductDetails = purchase.productDetails
      val trialSuffix = if (hasTrial) "__trial" else ""
      val output = Bundle()
      output.putString("item_id", detailsValue.productId + trialSuffix)
      output.putString("item_name", detailsValue.name)
      output.putString("item_category", detailsValue.productType)
      // Non-trial prices come from the first phase in micros divided by one million, e.g. 4990000
      // micros becomes 4.99.
      val price = if (hasTrial) {
        0.0
      } else {
        (pricingPhases.first().pricingPhase.priceAmountMicros / 1E6)
      }
      output.putDouble("price", price)
      // The currency is taken from the first phase even for trial offers; first() throws if the
      // offer has no pricing phases.
      output.putString("currency", pricingPhases.first().pricingPhase.priceCurrencyCode)
      return output
    }
  }
}
