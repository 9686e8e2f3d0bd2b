/*
 * Shows a dialog that logs in with the first stored user as soon as its view is built, and picks
 * the next page when that login fails. initView creates the presenter, then on the main dispatcher
 * loads the first user and passes it, with the host activity, to the presenter's login. On a
 * token-expired failure, that user's openId goes to delete, and the remaining user list decides
 * between a default-login broadcast and the quick page. Any other failure goes straight to the
 * quick page.
 */
package com.fenmetix.opensdk.ui

import android.view.View

import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.ServerError
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.BaseDialogFragment
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.opensdk.presenter.QuickLoginPresenter
import com.fenmetix.opensdk.presenter.impl.QuickLoginPresenterImpl
import com.fenmetix.opensdk.quicklogin.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SuperQuickLoginFragment : BaseDialogFragment() {

    /**
     * Null until initView runs, so the safe call on login does nothing before then.
     */
    private var presenter: QuickLoginPresenter? = null
    /**
     * Set only when the query launched in initView returns; until then, onLoginFail passes an
     * empty openId to delete.
     */
    private var user: User? = null
    private val userViewModel by viewModels<UserViewModel> { ViewModelProvider.NewInstanceFactory() }

    override fun setRootLayoutId(): Int {
        return R.layout.opensdk_super_quick_login
    }

    override fun initView(rootView: View) {
        presenter = QuickLoginPresenterImpl(ThreadExecutor.getInstance(),
            MainThreadImpl.getInstance(), this)
        GlobalScope.launch(Dispatchers.Main) {
            user = userViewModel.queryFirstUser()
            // If the fragment has lost its activity by the time the query returns, login is
            // skipped.
            activity?.let {
                presenter?.login(it, user)
            }
        }
    }

    override fun onLoginFail(error: ApiError) {
        if (ServerError.TOKEN_EXPIRED.errorCodeString == error.errorMsg) {
            userViewModel.delete(user?.openId ?: "")
            // Fall back to the default login when no stored users remain
            GlobalScope.launch(Dispatchers.Main) {
                val userList = userViewModel.queryAll()
                // The base failure handling runs only after queryAll returns, and before any
                // routing event is sent.
                super.onLoginFail(error)
                // A null list counts the same as having no users left.
                if (userList.isNullOrEmpty()) {
                    Broadcast.buildEvent().apiId(ApiType.DEFAULT_LOGIN).broadcast()
                } else {
                    Navigator.buildEvent().pageId(UIPageType.QUICK).broadcast()
                }
            }
        } else {
            super.onLoginFail(error)
            Navigator.buildEvent().pageId(UIPageType.QUICK).broadcast()
        }
    }

    private fun tokenExpired() {
        userViewModel.delete(user?.openId ?: "")
        // Sends the guest page with an isSuperLogin value of "true".
        Navigator.buildEvent().pageId(UIPageType.GUEST).withStr("isSuperLogin", "true").broadcast()
    }
}
