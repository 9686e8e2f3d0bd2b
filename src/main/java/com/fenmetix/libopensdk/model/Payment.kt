/*
 * Represents a payment result that Gson can fill from JSON, with the annotations mapping the keys
 * error_msg and payment, and that can cross Parcel boundaries. It writes status, the extra map as
 * a count followed by key-value pairs, the message, then a presence flag and the nested
 * PaymentInfo inline; Creator reads in that order.
 */
package com.fenmetix.libopensdk.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Payment(
  val status: String,
  val extra: Map<String, String> = emptyMap(),
  @SerializedName("error_msg")
  val errorMsg: String?,
  @SerializedName("payment")
  val paymentInfo: PaymentInfo?
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(status)
    // For extra of {a=1, b=2} this writes 2, then a, 1, b, 2.
    out.writeInt(extra.size)
    for ((k, v) in extra) {
      out.writeString(k)
      out.writeString(v)
    }
    out.writeString(errorMsg)
    paymentInfo.let {
      if (it == null) {
        out.writeInt(0)
      } else {
        out.writeInt(1)
        it.writeToParcel(out, flags)
      }
    }
  }

  class Creator : Parcelable.Creator<Payment> {
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): Payment {
      val status = parcel.readString()
      // LinkedHashMap keeps the pairs in their parceled order.
      val extra = LinkedHashMap<String?, String?>()
      (0 until parcel.readInt()).forEach { _ ->
        extra[parcel.readString()] = parcel.readString()
      }
      val errorMsg = parcel.readString()
      val paymentInfo = if (parcel.readInt() == 0) null else
        PaymentInfo.CREATOR.createFromParcel(parcel)
      return Payment(status!!, extra as Map<String, String>, errorMsg, paymentInfo)
    }

    override fun newArray(size: Int): Array<Payment?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Payment> = Creator()
  }
}
