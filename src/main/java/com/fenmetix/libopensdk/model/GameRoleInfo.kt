/*
 * Describes a game role by its id, name and server, and writes those four strings to a Parcel in a
 * fixed order that Creator reads back.
 */
package com.fenmetix.libopensdk.model

import android.os.Parcel
import android.os.Parcelable

data class GameRoleInfo(
  val roleId: String = "",
  val roleName: String = "",
  val serverId: String = "",
  val serverName: String = ""
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(roleId)
    out.writeString(roleName)
    out.writeString(serverId)
    out.writeString(serverName)
  }

  class Creator : Parcelable.Creator<GameRoleInfo> {
    override fun createFromParcel(parcel: Parcel): GameRoleInfo {
      // Reads in write order; each !! asserts a non-null string, which holds because all four
      // properties are non-null types.
      return GameRoleInfo(
        roleId = parcel.readString()!!,
        roleName = parcel.readString()!!,
        serverId = parcel.readString()!!,
        serverName = parcel.readString()!!
      )
    }

    override fun newArray(size: Int): Array<GameRoleInfo?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<GameRoleInfo> = Creator()
  }
}
