/*
 * Declares logging in again with a stored account, which may be null.
 */
package com.fenmetix.opensdk.presenter

import android.content.Context
import com.fenmetix.libopensdk.repository.dao.User

interface QuickLoginPresenter {
    fun login(context: Context, user: User?)
}
