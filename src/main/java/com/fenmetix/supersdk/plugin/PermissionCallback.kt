/*
 * Declares a single-method callback for completion, with no granted or denied distinction and no
 * data passed.
 */
package com.fenmetix.supersdk.plugin

interface PermissionCallback {
    fun onFinish()
}
