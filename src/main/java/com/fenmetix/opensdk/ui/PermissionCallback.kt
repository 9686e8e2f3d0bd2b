/*
 * Declares a callback contract with separate granted and denied outcomes, neither of which carries
 * any data.
 */
package com.fenmetix.opensdk.ui

interface PermissionCallback {
    fun onGranted()
    fun onDenied()
}
