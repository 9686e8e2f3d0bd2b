/*
 * Declares in-app billing operations: start a payment, consume a finished purchase, and reload
 * owned purchases.
 */
package com.fenmetix.opensdk.service

import android.content.Context
import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.model.Payment

interface GooglePlayBilling {

    fun pay(context: Context, payment: Payment)

    fun consume(purchase: Purchase)

    fun queryPurchases()
}
