/*
 * Shows a quick-login dialog that presents one saved account and logs it in through the presenter
 * when the user confirms. The user view model supplies the account list as LiveData. Each
 * non-empty update refills the dropdown window and selects the first user. An empty list closes
 * the window and moves the flow either to the page listing all sign-in types or to the default
 * login. Picking an account in the window replaces the selected user that login() reads.
 */
package com.fenmetix.opensdk.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.ServerError
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.BaseDialogFragment
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.util.ErrorUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.libopensdk.viewModel.UserViewModelFactory
import com.fenmetix.opensdk.presenter.QuickLoginPresenter
import com.fenmetix.opensdk.presenter.impl.QuickLoginPresenterImpl
import com.fenmetix.opensdk.quicklogin.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class QuickLoginFragmentKotlin : BaseDialogFragment() {
    /**
     * Built by the factory over OpenSDK.userRepository and scoped to this fragment through
     * viewModels.
     */
    private val userViewModel: UserViewModel by viewModels { UserViewModelFactory(OpenSDK.userRepository) }
    /**
     * The account login() passes to the presenter; only setUser assigns it, so it stays null until
     * a list update or a pick delivers a user.
     */
    private var user: User? = null
    /**
     * LiveData from the latest pick in the account window, kept so the next pick can remove its
     * observers first.
     */
    private var picked: LiveData<User?>? = null

    /**
     * Assigned at the end of initView, so login() must not run before that; reading a lateinit
     * property before assignment throws.
     */
    private lateinit var presenter: QuickLoginPresenter

    override fun setRootLayoutId(): Int = R.layout.opensdk_quick_login

    override fun initView(rootView: View) {
        rootView.findViewById<ImageView>(R.id.quick_close).setOnClickListener { onClose() }
        val confirm: Button = rootView.findViewById(R.id.ok)
        confirm.setOnClickListener { login() }
        val account: TextView = rootView.findViewById(R.id.account_id)
        val accountIcon: ImageView = rootView.findViewById(R.id.account_type)
        val accountTime: TextView = rootView.findViewById(R.id.timestamp)
        val otherLogin: TextView = rootView.findViewById(R.id.other_login)
        otherLogin.setOnClickListener { otherLogin() }
        // The other-login link is shown only when more than one sign-in key exists; the dismiss
        // listener repeats the same check.
        if (SignInRepository.findAllKeys().size > 1) {
            otherLogin.visibility = View.VISIBLE
        } else {
            otherLogin.visibility = View.INVISIBLE
        }
        // Inflated without a parent; the result is null when the fragment has no activity.
        val contentView: View? = activity?.layoutInflater?.inflate(R.layout.opensdk_more_account_window, null)
        // Callbacks in order: pick an account by uid, add an account, and delete an account by uid
        // after a confirm dialog.
        val accountHistoryWindow = AccountHistoryWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true,
            { uid ->
                val data = userViewModel.findByUid(uid)
                // Picking an account loads that user and makes it the one used by login(). A null
                // result leaves the current selection as it is. An earlier pick stops answering.
                picked?.removeObservers(this)
                picked = data
                data.observe(this) { user ->
                    LogUtil.d("$uid: $user")
                    user?.let { u -> setUser(account, accountIcon, accountTime, u) }
                }
            }, { addUser() }, { uid ->
                activity?.let { ConfirmDialog(it) { userViewModel.delete(uid) } }
            })
        val accountFrame: LinearLayout = rootView.findViewById(R.id.account_input_frame)
        val more: ImageView = rootView.findViewById(R.id.more_account)
        accountFrame.setOnClickListener {
            // While the window is open the confirm button and other-login link are hidden; the
            // dismiss listener restores them.
            accountHistoryWindow.show(accountFrame) { confirm.visibility = View.INVISIBLE; otherLogin.visibility = View.INVISIBLE }
            // Turns the arrow icon while the window is open; the dismiss listener sets it back to
            // 0.
            more.setRotation(180f)
        }
        accountHistoryWindow.setOnDismissListener {
            confirm.visibility = View.VISIBLE
            if (SignInRepository.findAllKeys().size > 1) {
                otherLogin.visibility = View.VISIBLE
            } else {
                otherLogin.visibility = View.INVISIBLE
            }
            more.setRotation(0f)
        }
        // Every emission, including one after a delete, resets the selection to users[0] and
        // replaces any account picked from the window.
        userViewModel.getAllUsers().observe(this, Observer { users ->
            LogUtil.d("observe users")
            if (users.isNullOrEmpty()) {
                accountHistoryWindow.dismiss()
                if (SignInRepository.findAllKeys().size > 1) {
                    // Passes false so the next page is told to hide its back button.
                    otherLogin(false)
                } else {
                    addUser(false)
                }
            } else {
                accountHistoryWindow.submitList(users)
                setUser(account, accountIcon, accountTime, users[0])
            }
        })
        presenter = QuickLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this)
    }

    private fun login() {
        // With no context the tap does nothing.
        context?.let {
            presenter.login(it, user)
        }
    }

    override fun onLoginFail(error: ApiError) {
        // Matches by comparing the error message with the token-expired code string.
        if (ServerError.TOKEN_EXPIRED.errorCodeString == error.errorMsg) {
            // Reports the failure through ErrorUtil.responseError("") instead of the original
            // error, then shows the token-expired dialog.
            super.onLoginFail(ErrorUtil.responseError(""))
            tokenExpired()
        } else {
            super.onLoginFail(error)
        }
    }

    private fun otherLogin(showBackBtn: Boolean = true) {
        Navigator.buildEvent()
            .pageId(UIPageType.ALL)
            .withStr("back_button", showBackBtn.toString())
            .withStr("check_status", "false")
            .broadcast()
    }

    private fun addUser(showBackBtn: Boolean = true) {
        Broadcast.buildEvent()
            .apiId(ApiType.DEFAULT_LOGIN)
            .withStr("back_button", showBackBtn.toString())
            .withStr("check_status", "false")
            .broadcast()
    }

    private fun tokenExpired() {
        // Confirming deletes the current user by openId; a null user yields an empty id.
        activity?.let { TokenExpiredDialog(it) { userViewModel.delete(user?.openId.orEmpty()) } }
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    private fun setUser(accountIdView: TextView, accountIcon: ImageView, accountTime: TextView, user: User) {
        this.user = user
        accountIdView.text = user.name
        // Month and day only, for example "03-07", read from user.time as milliseconds since the
        // epoch.
        val sdf = SimpleDateFormat("MM-dd", Locale.getDefault())
        val date = sdf.format(Date(user.time))
        accountTime.text = getString(R.string.opensdk_account_last_login_time, date)
        // The icon comes from the sign-in entry for user.pageId; when none is found, the icon
        // already shown stays.
        val info = SignInRepository.findById(user.pageId)
        info?.let {
            accountIcon.setImageDrawable(context?.getDrawable(info.quickIcon))
        }
    }
}
