/*
 * Declares a Play purchase's two steps: create the server order, then check the Purchase against
 * its order id.
 */
package com.fenmetix.opensdk.presenter

import android.content.Context
import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo

interface GooglePlayPresenter {
    fun createOrder(context: Context, order: OpenSDKOrderInfo)
    fun checkOrder(orderId: String, purchase: Purchase, version: String)
}
