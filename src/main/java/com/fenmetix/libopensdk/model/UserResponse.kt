/*
 * Models a user API response parsed by Gson: status and the error fields give the outcome, the is_
 * and need_ flags describe the account state, and pageId and needBind are var so callers can
 * change them after parsing.
 */
package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName
import com.fenmetix.libopensdk.constant.UIPageType

data class UserResponse(
    val status: String,
    @SerializedName("error_no")
    val errorCode: Int?,
    @SerializedName("error_msg")
    val errorMsg: String?,
    @SerializedName("is_real")
    val isRealName: Boolean?,
    @SerializedName("is_mobile")
    val isMobile: Boolean?,
    @SerializedName("is_visitor")
    val isVisitor: Boolean?,
    @SerializedName("need_mobile")
    val needMobile: Int?,
    @SerializedName("need_real")
    val needRealName: Int?,
    val user: LoginInfo?,
    var pageId: UIPageType? = null,
    @SerializedName("need_bind")
    var needBind: Int
)
