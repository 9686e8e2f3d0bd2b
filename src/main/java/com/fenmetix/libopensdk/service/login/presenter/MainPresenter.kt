/*
 * Declares how the login screen and its presenter work together: the screen passes in the launch
 * intent, login replies and the shown fragment, and the presenter picks the login page and hides
 * or shows that fragment during a login.
 */
package com.fenmetix.libopensdk.service.login.presenter

import android.content.Intent

import androidx.fragment.app.Fragment

import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.dao.User

interface MainPresenter {
    fun onCreate(intent: Intent?)

    /**
     * 登陆成功
     */
    fun loginSuccess(userResponse: UserResponse): User?


    /**
     * 未登录状态，显示默认登陆页
     */
    fun displayDefaultLogin(isSwitchAccount: Boolean)

    /**
     * 获取当前 Fragment
     */
    fun setCurrentFragment(fragment: Fragment)

    /**
     * 登陆 Loading 开始
     */
    fun loginWaiting()

    /**
     * 登陆 Loading 失败，显示当前 Fragment
     */
    fun loginFail()


    /**
     * 切换账号，重新显示登陆页
     */
    fun switchAccount()

    /**
     * 隐藏当前 Fragment
     */
    fun hideCurrentFragment()

    /**
     * 显示当前 Fragment
     */
    fun showCurrentFragment()

    /**
     * Pairs with onCreate and is called when the screen is destroyed.
     */
    fun onDestroy()
}
