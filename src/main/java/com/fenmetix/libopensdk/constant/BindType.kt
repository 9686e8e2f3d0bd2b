package com.fenmetix.libopensdk.constant

/**
 * The server's need_bind codes: what a login must bind before it completes.
 */
object BindType {
    const val NONE = 0
    const val EMAIL = 1
    const val EMAIL_OPTIONAL = 2
    const val MOBILE = 3
    const val MOBILE_OPTIONAL = 4

    fun isOptional(type: Int) = type == EMAIL_OPTIONAL || type == MOBILE_OPTIONAL

    fun isBindEmail(type: Int) = type == EMAIL || type == EMAIL_OPTIONAL

    fun isBindMobile(type: Int) = type == MOBILE || type == MOBILE_OPTIONAL
}
