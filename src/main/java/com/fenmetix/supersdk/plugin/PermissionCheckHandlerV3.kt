/*
 * Stores a boolean request flag for each permission name in the private SharedPreferences file
 * permissionCheck, and shares it through a single instance created on first use.
 */
package com.fenmetix.supersdk.plugin

import android.content.Context
import android.content.SharedPreferences

class PermissionCheckHandlerV3(curContext: Context) {

    var curContext: Context = curContext

    private val PREFERENCES_NAME = "permissionCheck"

    private var context: Context? = curContext.applicationContext

    private var sharedPreferences: SharedPreferences? =
        this.curContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    companion object {
        private var permissionCheckV3: PermissionCheckHandlerV3? = null
        // Only the first call's Context builds the instance; Contexts passed in later calls are
        // ignored.
        fun getInstance(context: Context): PermissionCheckHandlerV3? {
            if (permissionCheckV3 == null) {
                permissionCheckV3 = PermissionCheckHandlerV3(context)
            }
            return permissionCheckV3
        }
    }

    fun setPermissionRequestState(state: Boolean, permissions: Array<String>) {
        for (permission in permissions) {
            // Each permission is written with its own synchronous commit.
            sharedPreferences!!.edit().putBoolean(permission, state).commit()
        }
    }

    fun getPermissionRequestState(permission: String?): Boolean {
        // A permission that was never recorded reads as false.
        return sharedPreferences!!.getBoolean(permission, false)
    }
}
