/*
 * Declares the user center's actions: setting up with the user and role, binding a sign-in type
 * given the bind list, and taking the bind result event. signInTypeToStr simply returns the page
 * type's actionName.
 */
package com.fenmetix.opensdk.presenter

import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.BindEvent
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.repository.dao.User

interface UserCenterPresenter {
    fun init(method: String, user: User?, roleInfo: GameRoleInfo?)

    fun bindAccount(callBackMethod: String, type: UIPageType, bindList: List<SignInInfo>)

    fun bindAccountResult(event: BindEvent)
}

/**
 * The sign-in type's name as the init config lists it, e.g. "Facebook".
 */
fun signInTypeToStr(pageId: UIPageType): String = pageId.actionName
