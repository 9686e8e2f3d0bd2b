/*
 * Holds one payment record whose Gson keys (id, product_id, pay_status, payment_amount) map to
 * clearer property names, and lets it be passed between Android components as a Parcelable.
 * writeToParcel writes the six nullable strings in constructor order and Creator reads them back
 * in that same order, so the two must always change together.
 */
package com.fenmetix.libopensdk.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaymentInfo(
    val uid: String?,
    val currency: String?,
    @SerializedName("id")
    val orderId: String?,
    @SerializedName("product_id")
    val productId: String?,
    @SerializedName("pay_status")
    val payStatus: String?,
    @SerializedName("payment_amount")
    val orderAmount: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(currency)
        parcel.writeString(orderId)
        parcel.writeString(productId)
        parcel.writeString(payStatus)
        parcel.writeString(orderAmount)

    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PaymentInfo> {
        override fun createFromParcel(parcel: Parcel): PaymentInfo {
            return PaymentInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PaymentInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Android finds a static field named CREATOR by reflection, so JvmField exposes it as a
         * plain static field instead of a companion getter.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentInfo> = Creator()
    }

}
