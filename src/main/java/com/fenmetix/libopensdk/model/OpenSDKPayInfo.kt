/*
 * Order id, amount and product id of a payment, each nullable.
 */
package com.fenmetix.libopensdk.model

data class OpenSDKPayInfo(val orderId: String?, val orderAmount: String?, val productId: String?)
