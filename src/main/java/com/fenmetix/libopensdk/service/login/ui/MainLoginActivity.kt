/*
 * Hosts the login flow. It loads the saved users, builds the presenter with them and the content
 * container, and then acts on login callbacks from its fragments. Waiting, success and failure go
 * through a login dialog and the presenter. A finished login returns the open id, token and OAuth
 * type to the caller as an activity result. Back and close actions pop the fragment back stack or
 * end with a cancel result.
 */
package com.fenmetix.libopensdk.service.login.ui

import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.NetError
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.event.LoginActivityDestroyEvent
import com.fenmetix.libopensdk.event.LoginActivityResultEvent
import com.fenmetix.libopensdk.isdk.FragmentBridge
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.service.login.presenter.MainPresenter
import com.fenmetix.libopensdk.service.login.presenter.impl.MainPresenterImpl
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.libopensdk.viewModel.UserViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainLoginActivity : ActivityWithDialog(), FragmentBridge, MainView {

    private var presenter: MainPresenter? = null

    /**
     * Set when the waiting dialog's callback starts an account switch. While it is true, late
     * success and failure callbacks are ignored, and onLoginWaiting clears it.
     */
    private var switchAccount = false

    private val userViewModel: UserViewModel by viewModels {
        Injection.userViewModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opensdk_login_page)
        // The presenter is built only after queryAll finishes. Until then presenter is null and
        // every presenter?. call does nothing. A destroyed activity builds none.
        lifecycleScope.launch(Dispatchers.Main) {
            // queryAll gives a non-null list, so the presenter never gets null users from this
            // activity.
            val users = userViewModel.queryAll()
            initPresenter(users)
        }
    }

    private fun initPresenter(users: List<User>) {
        presenter = MainPresenterImpl(
            ThreadExecutor.getInstance(),
            MainThreadImpl.getInstance(),
            SignInRepository,
            users,
            R.id.content,
            this
        ).also {
            // The presenter gets the activity's own intent, so a "switchAccount" extra of "true"
            // starts in switch mode.
            it.onCreate(intent)
        }
    }

    override fun onDestroy() {
        // The presenter leaves the bus before the destroy event is posted.
        presenter?.onDestroy()
        BusProvider.getInstance().post(LoginActivityDestroyEvent())
        super.onDestroy()
    }

    override fun onStop() {
        LogUtil.d("onStop: ${javaClass.simpleName}")
        super.onStop()
    }

    override fun onStart() {
        LogUtil.d("onStart: ${javaClass.simpleName}")
        super.onStart()
    }

    override fun onResume() {
        LogUtil.d("onResume: ${javaClass.simpleName}")
        super.onResume()
    }

    override fun onPause() {
        LogUtil.d("onPause: ${javaClass.simpleName}")
        super.onPause()
    }

    override fun onBackPressed() {
        // Each first-time fragment add pushes one entry, so a single entry means the first page is
        // showing. Pressing back there cancels the login instead of popping to an empty container.
        if (supportFragmentManager.backStackEntryCount <= 1) {
            setResult(ResultCode.LOGIN_CANCEL.code)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun setCurrentFragment(currentFragment: Fragment) {
        presenter?.setCurrentFragment(currentFragment)
    }

    override fun getFM(): FragmentManager {
        return supportFragmentManager
    }

    override fun onClose() {
        setResult(ResultCode.LOGIN_CANCEL.code)
        finish()
    }

    override fun onBack() {
        supportFragmentManager.popBackStack()
    }

    override fun onBackImmediate(): Boolean {
        return supportFragmentManager.popBackStackImmediate()
    }

    override fun onLoginSuccess(userResponse: UserResponse) {
        if (switchAccount) {
            return
        }
        dismissLoginDialog()
        handleResult(userResponse)
    }

    override fun onLoginFail(error: ApiError) {
        if (switchAccount) {
            return
        }
        dismissLoginDialog()
        // Shows the fragment again that loginWaiting hid.
        presenter?.loginFail()
        AnalyticsTrackUtil.report(
            "login_failed",
            error.errorCode?.errorNo.toString(),
            error.errorMsg
        )
        showToast(
            if (error.errorCode == NetError.NETWORK_ERROR) {
                getString(R.string.opensdk_network_timeout)
            } else {
                error.errorMsg
            }
        )
    }

    override fun onLoginCancel() {
        dismissLoginDialog()
        setResult(ResultCode.LOGIN_CANCEL.code)
        finish()
    }

    override fun onLoginWaiting(msg: String) {
        LogUtil.d("onLoginWaiting: ${javaClass.simpleName}")
        switchAccount = false
        presenter?.loginWaiting()
        // The form stays hidden while the dialog shows. The lambda is the dialog's callback, which
        // marks the switch and sends the presenter back to page selection.
        showLoginDialog(msg) {
            switchAccount = true
            presenter?.switchAccount()
        }
    }

    override fun showMsg(apiError: ApiError?) {
        if (apiError != null) {
            showToast(
                if (apiError.errorCode == NetError.NETWORK_ERROR) {
                    getString(R.string.opensdk_network_timeout)
                } else {
                    apiError.errorMsg
                }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d("onActivityResult: ${javaClass.simpleName}")
        BusProvider.getInstance().post(
            LoginActivityResultEvent(
                requestCode,
                resultCode,
                data
            ).apply {
                // The event carries this activity as its context for subscribers.
                context = this@MainLoginActivity
            }
        )
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun handleResult(userResponse: UserResponse) {
        // A null User means a bind page was opened or the reply had no user, and the activity then
        // stays open. Otherwise the user is stored, the result is set and the activity finishes.
        presenter?.loginSuccess(userResponse)
            ?.let {
                userViewModel.insert(it)
                setResult(ResultCode.LOGIN_SUCCESS.code, resultIntent(it))
                finish()
            }
    }

    private fun resultIntent(user: User): Intent {
        val intent = Intent()
        intent.putExtra("open_id", user.openId)
        intent.putExtra("token", user.token)
        // This extra is null when the user has no pageId.
        intent.putExtra("oauth_type", user.pageId?.actionName)
        return intent
    }

    override fun hideProgress() {}

    override fun showProgress() {}
}
