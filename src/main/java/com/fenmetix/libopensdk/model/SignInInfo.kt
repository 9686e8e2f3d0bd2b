package com.fenmetix.libopensdk.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenmetix.libopensdk.constant.UIPageType

/**
 * A registered sign-in type and how its button looks. b1..b4 are style flags that the callers set
 * false for the light grey buttons (Guest, Google); no page reads them.
 */
data class SignInInfo(
    val pageId: UIPageType,
    val type: String,
    @StringRes val name: Int,
    @DrawableRes val icon: Int,
    @DrawableRes val quickIcon: Int,
    @DrawableRes val background: Int,
    val b1: Boolean = true,
    val b2: Boolean = true,
    val b3: Boolean = true,
    val b4: Boolean = true,
    @ColorRes val textColor: Int = android.R.color.white
)
