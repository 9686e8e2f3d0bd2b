/*
 * Holds the mycard_pay_info section; property names match its JSON keys directly.
 */
package com.fenmetix.libopensdk.repository

data class MyCardConfig(
    val multiple_regions: String = "",
    val expiry_time: Long = 0,
)
