/*
 * Injected view model whose only setup maps the repository's active purchases to the first one, or
 * null when the list is empty.
 */
package com.brivinor.store.manage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import repository.PurchaseRepository
import javax.inject.Inject

class ManageSubscriptionViewModel @Inject constructor(
    purchaseRepository: PurchaseRepository,
) : ViewModel() {

    init {
        purchaseRepository.activePurchases.map { it.firstOrNull() }
    }
}
