/*
 * An implementer hands out its FragmentManager through getFM, for its callers' use.
 */
package com.fenmetix.libopensdk.service.login.ui

import androidx.fragment.app.FragmentManager

interface MainView {
    fun getFM(): FragmentManager
}
