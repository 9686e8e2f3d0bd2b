package com.fenmetix.libopensdk.architecture.network

/**
 * error_no values of the server that the client acts on.
 */
enum class ServerError(@JvmField val errorCode: Int?) {
    TOKEN_EXPIRED(1003);

    val errorCodeString: String
        get() = errorCode.toString()
}
