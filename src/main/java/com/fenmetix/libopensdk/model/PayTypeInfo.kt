/*
 * A pay type's api id, with the string and drawable resources PayActivity shows for it.
 */
package com.fenmetix.libopensdk.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenmetix.libopensdk.constant.ApiType

data class PayTypeInfo(val apiId: ApiType, @StringRes val name: Int, @DrawableRes val icon: Int)
