/*
 * Chooses and shows the login page for the login activity, and turns a login reply into a user
 * record to save. onCreate registers the presenter on the event bus, then picks the quick, guest
 * or default page from the saved users and config flags. The default choice goes out as a
 * DEFAULT_LOGIN api event, which receiveApi narrows to one page and sends as a navigation event.
 * switchFragment takes FragmentEvents from the bus and turns them into fragment transactions in
 * the view's container. The view sets currentFragment, which is hidden while a login waits and
 * shown again if it fails, and onDestroy unregisters from the bus.
 */
package com.fenmetix.libopensdk.service.login.presenter.impl

import android.content.Intent

import androidx.fragment.app.Fragment

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.BindType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.ApiEvent
import com.fenmetix.libopensdk.event.FragmentEvent
import com.fenmetix.libopensdk.isdk.IFragmentResult
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.service.login.presenter.MainPresenter
import com.fenmetix.libopensdk.service.login.ui.FragmentFactory
import com.fenmetix.libopensdk.service.login.ui.MainView
import com.fenmetix.libopensdk.util.LogUtil

/**
 * users may be null or empty; both take the no-saved-account path. currentFragment stays null
 * until the view reports one through setCurrentFragment.
 */
class MainPresenterImpl constructor(
    threadExecutor: Executor,
    mainThread: MainThread,
    private val signInRepository: SignInRepository,
    private val users: List<User>?,
    private val contentId: Int,
    private val mainView: MainView,
    private var currentFragment: Fragment? = null
) :
    AbstractPresenter(threadExecutor, mainThread), MainPresenter {

    /**
     * Registration comes first, so receiveApi and switchFragment are subscribed before
     * displayDefaultLogin sends its first event. The extra counts as true only for the text "true"
     * in any letter case, and a missing intent or extra gives null, which toBoolean turns into
     * false.
     */
    override fun onCreate(intent: Intent?) {
        BusProvider.getInstance().register(this)
        displayDefaultLogin(intent?.getStringExtra("switchAccount").toBoolean())
    }

    override fun displayDefaultLogin(isSwitchAccount: Boolean) {
        LogUtil.d("users: ${users?.size}")
        // Super login is offered on the quick page only when the config mode is on and this is not
        // an account switch; for example, mode on with isSwitchAccount true gives false.
        val superLogin = InitConfigRepository.getSuperLoginMode() && !isSwitchAccount
        // With no saved users, the guest page opens when auto-guest is on and this is not a
        // switch, and the default login opens otherwise, so an account switch never lands on the
        // guest page.
        if (users == null || users.isEmpty()) {
            if (InitConfigRepository.isFirstLoginAutoGuest().toBoolean() && !isSwitchAccount) {
                openGuestLogin()
            } else {
                openDefaultLogin()
            }
        } else {
            openQuickLogin(superLogin)
        }
    }

    private fun openDefaultLogin() {
        Broadcast.buildEvent().apiId(ApiType.DEFAULT_LOGIN).broadcast()
    }

    private fun openQuickLogin(isSuperLogin: Boolean) {
        Navigator.buildEvent()
            .pageId(UIPageType.QUICK)
            .withStr("isSuperLogin", isSuperLogin.toString())
            .broadcast()
    }

    private fun openGuestLogin() {
        // The guest page always gets isSuperLogin "true", whatever the config mode is.
        Navigator.buildEvent()
            .pageId(UIPageType.GUEST)
            .withStr("isSuperLogin", "true")
            .broadcast()
    }


    override fun onDestroy() {
        BusProvider.getInstance().unregister(this)
    }

    @Subscribe
    fun receiveApi(event: ApiEvent) {
        // Only the DEFAULT_LOGIN id is handled and other api events are ignored. A null strMap is
        // passed on as an empty map.
        if (ApiType.DEFAULT_LOGIN == event.apiId) {
            val strMap = event.strMap ?: mapOf()
            val pages = signInRepository.findAllKeys()
            // Page priority follows the keys known to signInRepository: email code wins over
            // mobile code, and with neither the ALL page opens, so keys that hold both code pages
            // still give EMAIL_CODE.
            when {
                pages.contains(UIPageType.EMAIL_CODE) -> {
                    Navigator.buildEvent().pageId(UIPageType.EMAIL_CODE).withStrMap(strMap)
                        .broadcast()
                }
                pages.contains(UIPageType.MOBILE_CODE) -> {
                    Navigator.buildEvent().pageId(UIPageType.MOBILE_CODE).withStrMap(strMap)
                        .broadcast()
                }
                else -> {
                    Navigator.buildEvent().pageId(UIPageType.ALL).withStrMap(strMap).broadcast()
                }
            }
        }
    }

    @Subscribe
    fun switchFragment(event: FragmentEvent) {
        val fragmentClass = event.fragmentClass
        val data = event.data
        val objData = event.objData
        val fm = mainView.getFM()
        val transaction = fm.beginTransaction()
        // Fragments are reused by tag, which is the class name. A missing one is built by
        // FragmentFactory from the class and the string data.
        var fragment = fm.findFragmentByTag(fragmentClass.name)
        if (fragment == null) {
            fragment = FragmentFactory.createFragment(fragmentClass, data)
            if (fragment == null) {
                LogUtil.d("${fragmentClass.name} not exists")
                // Returning here leaves the begun transaction uncommitted, so nothing on screen
                // changes.
                return
            }
        }

        // Only fragments that implement IFragmentResult receive the string and object maps, each
        // only when present, and reused fragments get them again as well.
        val withFragmentResult = fragment is IFragmentResult
        if (withFragmentResult && data != null) {
            (fragment as IFragmentResult).withStrMap(data)
        }

        if (withFragmentResult && objData != null) {
            (fragment as IFragmentResult).withObjMap(objData)
        }

        // Only a first add goes on the back stack. Re-showing an added fragment adds no entry.
        // currentFragment is never changed here, only through setCurrentFragment.
        if (!fragment.isAdded) {
            transaction.add(contentId, fragment, fragment.javaClass.name)
            transaction.addToBackStack(null)
            currentFragment?.let {
                transaction.hide(it)
            }
        } else {
            // Hiding is skipped when the target already is currentFragment, so re-showing it does
            // not hide the same fragment in the same transaction.
            if (currentFragment != fragment) {
                currentFragment?.let {
                    transaction.hide(it)
                }
            }
            transaction.show(fragment)
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, where commit would throw.
        transaction.commitAllowingStateLoss()
    }

    override fun setCurrentFragment(fragment: Fragment) {
        currentFragment = fragment
    }

    /**
     * Does nothing until the view has reported a fragment. loginWaiting uses this to hide the form
     * while a login runs, and showCurrentFragment undoes it.
     */
    override fun hideCurrentFragment() {
        currentFragment?.let {
            mainView.getFM().beginTransaction()
                .hide(it)
                .commitAllowingStateLoss()
        }
    }

    override fun showCurrentFragment() {
        currentFragment?.let {
            mainView.getFM().beginTransaction()
                .show(it)
                .commitAllowingStateLoss()
        }
    }

    private fun clearFragments() {
        val fm = mainView.getFM()
        for (f in fm.fragments) {
            if (f != null) {
                fm.beginTransaction()
                    .remove(f)
                    .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Email binding is checked before mobile binding. When a bind page opens, the reply goes along
     * as "info" and close_button says whether binding is optional. The method returns null, so the
     * caller does not finish the login.
     */
    override fun loginSuccess(userResponse: UserResponse): User? {
        val bindType = userResponse.needBind
        val isOptional = BindType.isOptional(bindType)
        return when {
            BindType.isBindEmail(bindType) -> {
                Navigator.buildEvent().pageId(UIPageType.BIND_EMAIL)
                    .withAny("info", userResponse)
                    .withStr("close_button", isOptional.toString())
                    .broadcast()
                null
            }
            BindType.isBindMobile(bindType) -> {
                Navigator.buildEvent().pageId(UIPageType.BIND_MOBILE)
                    .withAny("info", userResponse)
                    .withStr("close_button", isOptional.toString())
                    .broadcast()
                null
            }
            else -> {
                // Otherwise a User is built from the reply's open and user info, with the reply's
                // pageId as the OAuth type, an empty name when there is no nickname, and the
                // current time in milliseconds. A reply without a user also yields null.
                userResponse.run {
                    user?.let {
                        val openId = it.openInfo.openId
                        val userId = it.userInfo.userId
                        val token = it.openInfo.token
                        val oAuthType = this.pageId
                        val name = it.extra?.nickname ?: ""
                        val loginTime = System.currentTimeMillis()
                        User(openId, userId, token, name, oAuthType, loginTime)
                    }
                }
            }
        }
    }

    override fun loginWaiting() {
        hideCurrentFragment()
    }

    override fun loginFail() {
        showCurrentFragment()
    }

    /**
     * Runs page selection again as an account switch, which turns super login off and skips the
     * guest page.
     */
    override fun switchAccount() {
        displayDefaultLogin(true)
    }

}
