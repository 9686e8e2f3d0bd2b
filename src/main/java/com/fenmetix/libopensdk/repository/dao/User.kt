/*
 * Stores one signed-in account per openId in the Room table "user", and can also travel between
 * components as a Parcelable. writeToParcel and Creator.createFromParcel must handle the fields in
 * the same order, because a parcel holds no field names.
 */
package com.fenmetix.libopensdk.repository.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.fenmetix.libopensdk.constant.UIPageType

@Entity(tableName = "user")
data class User(
    @PrimaryKey val openId: String,  // 游戏GameId
    val userId: String,   //用户在用户系统里的id
    val token: String,
    val name: String?,
    val pageId: UIPageType?, // 上一次完成登录的页面
    val time: Long
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString( openId)
        out.writeString( userId)
        out.writeString( token)
        out.writeString( name)
        // A nullable enum is written as a presence flag: 0 with nothing after it, or 1 followed by
        // the constant name, so the reader reads a string only after a 1.
        if (pageId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(pageId.name)
        }
        out.writeLong(time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = Creator()
    }

    class Creator : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            // The fields are read in the order writeToParcel wrote them; `!!` makes a missing
            // openId, userId or token throw.
            return User(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                }else{
                    // valueOf throws IllegalArgumentException if the name matches no UIPageType
                    // constant.
                    UIPageType.valueOf(parcel.readString()!!)
                },
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
