/*
 * Kinds of api event: the default login and the payment types.
 */
package com.fenmetix.libopensdk.constant

enum class ApiType {
    DEFAULT_LOGIN,
    GOOGLE_PAY,
    MY_CARD,
    PAY_PAL,
    XSOLLA
}
