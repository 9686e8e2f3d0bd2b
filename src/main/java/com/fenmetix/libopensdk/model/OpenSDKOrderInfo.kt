/*
 * Carries an order's identifiers, notify URL, currency, amount and product details across Parcel
 * boundaries. All seven values are non-null strings, including the amount, written one after
 * another with no length or presence markers.
 */
package com.fenmetix.libopensdk.model

import android.os.Parcel
import android.os.Parcelable

data class OpenSDKOrderInfo(
  val cpOrderId: String,
  val uid: String,
  val notifyUrl: String,
  val currency: String,
  val orderAmount: String,
  val productName: String,
  val productId: String
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  /**
   * This order is the parcel format: swapping two lines would make Creator assign values to the
   * wrong fields without any error, since every field is a string.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(cpOrderId)
    out.writeString(uid)
    out.writeString(notifyUrl)
    out.writeString(currency)
    out.writeString(orderAmount)
    out.writeString(productName)
    out.writeString(productId)
  }

  class Creator : Parcelable.Creator<OpenSDKOrderInfo> {
    override fun createFromParcel(parcel: Parcel): OpenSDKOrderInfo {
      return OpenSDKOrderInfo(
        cpOrderId = parcel.readString()!!,
        uid = parcel.readString()!!,
        notifyUrl = parcel.readString()!!,
        currency = parcel.readString()!!,
        orderAmount = parcel.readString()!!,
        productName = parcel.readString()!!,
        productId = parcel.readString()!!
      )
    }

    override fun newArray(size: Int): Array<OpenSDKOrderInfo?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<OpenSDKOrderInfo> = Creator()
  }
}
