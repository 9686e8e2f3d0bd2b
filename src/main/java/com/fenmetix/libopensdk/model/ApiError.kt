/*
 * Holds an API failure's status, error code and message so it can cross Parcel boundaries.
 * writeToParcel and Creator.createFromParcel must keep one field order: status, a presence flag,
 * the code's name if present, then the message.
 */
package com.fenmetix.libopensdk.model

import android.os.Parcel
import android.os.Parcelable

import com.fenmetix.libopensdk.architecture.network.NetError

data class ApiError(
  val status: String?,
  val errorCode: NetError?,
  val errorMsg: String?
) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(status)
    // Flag 1 precedes the code's name and 0 stands for null, so the reader knows whether a string
    // follows.
    errorCode.let {
      if (it == null) {
        out.writeInt(0)
      } else {
        out.writeInt(1)
        out.writeString(it.name)
      }
    }
    out.writeString(errorMsg)
  }

  class Creator : Parcelable.Creator<ApiError> {
    override fun createFromParcel(parcel: Parcel): ApiError {
      return ApiError(
        status = parcel.readString(),
        errorCode = parcel.readInt().let {
          if (it == 0) {
            null
          } else {
            NetError.valueOf(parcel.readString()!!)
          }
        },
        errorMsg = parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<ApiError?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ApiError> = Creator()
  }
}
