/*
 * Client-side error numbers, all negative.
 */
package com.fenmetix.libopensdk.architecture.network

enum class NetError(val errorNo: Int) {
    NETWORK_ERROR(-1),
    PARSE_ERROR(-2),
    RESPONSE_ERROR(-3),
    URL_ERROR(-4)
}
