/*
 * Checks an email's shape: the domain needs a dot and a final part of at least two letters.
 */
package com.fenmetix.libopensdk.util

object ValidTools {
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    @JvmStatic
    fun isValidEmail(email: String?): Boolean = email != null && EMAIL.matches(email)
}
