package com.fenmetix.libopensdk.service.login.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenmetix.libopensdk.util.LogUtil

/**
 * Makes a page with the route's strings as its arguments; null when it can't be made.
 */
object FragmentFactory {
    fun createFragment(fragmentClass: Class<out Fragment>, data: Map<String, String>?): Fragment? {
        return try {
            fragmentClass.getDeclaredConstructor().newInstance().apply {
                arguments = Bundle().apply { data?.forEach { (key, value) -> putString(key, value) } }
            }
        } catch (e: ReflectiveOperationException) {
            LogUtil.d("createFragment: $e")
            null
        }
    }
}
