/*
 * Stored-account pages are inflated from the layout id each subclass gives. Their login results
 * and close go to the hosting FragmentBridge, or nowhere if the host is not one. Like the login
 * pages, the shown page makes itself the bridge's current one on resume and when unhidden.
 */
package com.fenmetix.libopensdk.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.isdk.FragmentBridge
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse

/**
 * A stored-account page: its login results and close go to the login activity that hosts it.
 */
abstract class BaseDialogFragment : Fragment(), ILoginView {

    /**
     * Read anew on each use, so it follows the current activity; it is null when detached.
     */
    private val bridge: FragmentBridge?
        get() = activity as? FragmentBridge

    abstract fun setRootLayoutId(): Int

    abstract fun initView(rootView: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached here; the fragment manager adds the returned view itself.
        val view = inflater.inflate(setRootLayoutId(), container, false)
        // A clickable root takes the touches, so taps do not fall through to a page below.
        view.isClickable = true
        // The subclass sets up the inflated root before it is returned.
        initView(view)
        return view
    }

    /**
     * The shown page reports itself as the current one, so the next page opened hides it.
     */
    override fun onResume() {
        super.onResume()
        if (!isHidden) bridge?.setCurrentFragment(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs when the page above is removed and this one is shown again.
        if (!hidden) bridge?.setCurrentFragment(this)
    }

    /**
     * Open so a page can do its own work before or instead of closing through the host.
     */
    open fun onClose() {
        bridge?.onClose()
    }

    override fun onLoginWaiting(msg: String) {
        bridge?.onLoginWaiting(msg)
    }

    override fun onLoginSuccess(userResponse: UserResponse) {
        bridge?.onLoginSuccess(userResponse)
    }

    override fun onLoginFail(error: ApiError) {
        bridge?.onLoginFail(error)
    }

    override fun onLoginCancel() {
        bridge?.onLoginCancel()
    }
}
