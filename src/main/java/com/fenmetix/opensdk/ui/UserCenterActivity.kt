/*
 * Shows a full-screen WebView page for the user center and connects it to native account actions.
 * On start, a main-thread coroutine loads the first stored user, or an empty placeholder if none
 * exists. It then reads the role info and page URL from the intent and builds the WebView, with a
 * bridge object registered as "Android". Most of the public methods below end the activity with a
 * result code; initJs, bindAccount and thirdBindResult pass work to the presenter instead. When
 * the page asks to upload a file, a storage-permission dialog chain runs, then the gallery picker,
 * and onActivityResult returns the picked Uri to the page. Other activity results are posted on
 * the bus, and bind events from the bus are handed to the presenter.
 */
package com.fenmetix.opensdk.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.fenmetix.libopensdk.base.FullscreenActivity
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.BindEvent
import com.fenmetix.libopensdk.event.LoginActivityResultEvent
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.util.AndroidUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.library.permission.PermissionHandle
import com.fenmetix.opensdk.presenter.UserCenterPresenterImpl
import com.fenmetix.opensdk.usercenter.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserCenterActivity : FullscreenActivity() {

    private var webView: WebView? = null
    /**
     * Single-Uri upload callback; when set, onActivityResult or cancelCallback delivers to it and
     * then clears it.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null

    /**
     * Set in onShowFileChooser only when the gallery picker is actually launched, so a result or
     * cancel always has a callback waiting.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Read through needShowTip: while true, requestPermission shows the explanation dialog;
     * otherwise it goes straight to the settings prompt.
     */
    private var firstRequestPermission: Boolean = true
    /**
     * Null until the startup coroutine runs; after that it is never null, because a placeholder
     * replaces a missing stored user.
     */
    private var user: User? = null
    private var roleInfo: GameRoleInfo? = null

    private var presenter: UserCenterPresenterImpl? = null
    /**
     * Loaded once in initParams and handed unchanged to presenter.bindAccount.
     */
    private var bindList: List<SignInInfo> = listOf()

    /**
     * NewInstanceFactory builds UserViewModel through its no-argument constructor.
     */
    private val userViewModel by viewModels<UserViewModel> { ViewModelProvider.NewInstanceFactory() }

    companion object {
        /**
         * The two storage request codes tell onRequestPermissionsResult whether a denial was the
         * first one or the retry.
         */
        private const val REQUEST_READ_STORAGE_CODE_FIRST = 1001
        private const val REQUEST_READ_STORAGE_CODE_SECOND = 1002
        /**
         * Matched in onActivityResult to route the gallery pick back to the page.
         */
        private const val REQ_CHOOSE = 2
        /**
         * Used for the system settings screen; its result is deliberately ignored in
         * onActivityResult.
         */
        private const val REQUEST_PERMISSION = 0x01
        /**
         * Intent extra key holding the address loaded into the WebView.
         */
        const val URL = "url"

        fun showDialog(
            activity: Activity, title: String, message: String,
            positiveContent: String, negativeContent: String,
            onPositiveClickListener: DialogInterface.OnClickListener,
            onNegativeClickListener: DialogInterface.OnClickListener
        ) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(positiveContent, onPositiveClickListener)
            builder.setNegativeButton(negativeContent, onNegativeClickListener)
            // Non-cancelable, so back presses and outside taps cannot close the dialog; the user
            // must press one of the two buttons.
            builder.setCancelable(false)
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * Recreated on every page start and cleared again when the page finishes.
     */
    var animation: RotateAnimation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opensdk_user_center)
        initParams()
    }

    private fun initParams() {
        // The coroutine body runs after initParams returns, so bindList and the bus registration
        // are set up before the WebView and presenter exist. A bus event that arrives that early
        // meets a null presenter and is dropped.
        lifecycleScope.launch(Dispatchers.Main) {
            user = userViewModel.queryFirstUser()
            if (user == null) {
                // Placeholder so initJs always passes a non-null user to the presenter.
                user = User("", "", "", "", null, 0)
            }
            roleInfo = intent.getParcelableExtra("role_info")
            val url = intent.getStringExtra(URL)
            // The page is loaded only after user and roleInfo are assigned, so calls the page
            // makes back into initJs see them.
            initWebView(url)
        }
        bindList = SignInRepository.findAll()
        // 注册订阅
        BusProvider.getInstance().register(this)
    }

    override fun onDestroy() {
        // Child views are removed before destroy, and the field is nulled so later ?. calls on it
        // do nothing.
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
        // Pairs with the register call in initParams, so thirdBindResult stops receiving events
        // after destruction.
        BusProvider.getInstance().unregister(this)
        super.onDestroy()
    }

    private fun initWebView(url: String?) {
        webView = findViewById<View>(R.id.webview) as WebView
        // finish() does not return from this method; if the view is missing, the safe calls below
        // simply do nothing.
        if (webView == null) finish()
        presenter = UserCenterPresenterImpl(webView, this)
        val loadingImage = findViewById<ImageView>(R.id.loading_usercenter)
        val settings = webView?.settings
        settings?.javaScriptEnabled = true
        settings?.domStorageEnabled = true
        // No caching, together with clearCache(true) below, makes every visit fetch the page
        // fresh.
        settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        settings?.allowFileAccess = true
        settings?.loadWithOverviewMode = true
        settings?.useWideViewPort = true

        settings?.setNeedInitialFocus(true)
        settings?.setDisplayZoomControls(false)

        // The bridge holds the activity weakly, so the page's script object does not keep a
        // destroyed activity alive.
        webView?.addJavascriptInterface(UserCenterJSHook(WeakReference(this)), "Android")
        webView?.webChromeClient = object : WebChromeClient() {
            // Returning true promises WebView that filePathCallback will be answered later through
            // onActivityResult. Returning false when permission is missing means the callback is
            // not kept, so the page has to open the chooser again after the user grants access.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Below Android M, permissions are granted at install time, so the picker opens
                // without a runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermissions()) {
                        mFilePathCallback = filePathCallback
                        selectImage()
                    } else {
                        requestPermission()
                        return false
                    }
                } else {
                    mFilePathCallback = filePathCallback
                    selectImage()
                }
                return true
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                // Hides the page while a full-screen custom view, such as video, is shown;
                // onHideCustomView restores it.
                webView?.visibility = View.GONE
                super.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                webView?.visibility = View.VISIBLE
                super.onHideCustomView()
            }
        }
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // 页面加载时显示旋转的加载图标
                animation = RotateAnimation(
                    0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
                animation?.duration = 1000
                animation?.repeatCount = Animation.INFINITE
                loadingImage?.visibility = View.VISIBLE
                loadingImage?.startAnimation(animation)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadingImage?.clearAnimation()
                loadingImage?.visibility = View.GONE
            }
        }
        webView?.clearCache(true)
        webView?.loadUrl(url.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQ_CHOOSE -> {
                // A back press in the picker returns no data; cancelCallback answers the page with
                // an empty result so its chooser is not left waiting.
                if (data == null || data.data == null) {
                    cancelCallback()
                    return
                }
                if (mUploadMessage != null) {
                    // ImageUtils.getUri turns the picker's result intent into the Uri handed to
                    // the page.
                    val result = ImageUtils.getUri(data, this)
                    mUploadMessage?.onReceiveValue(result)
                }
                if (mFilePathCallback != null) {
                    val result = ImageUtils.getUri(data, this)
                    mFilePathCallback?.onReceiveValue(arrayOf(result))
                }
                mUploadMessage = null
            }
            // Returning from the settings screen does nothing; permission is checked again the
            // next time the page opens the chooser.
            REQUEST_PERMISSION -> Unit
            else -> {
                LogUtil.d("onActivityResult: ${javaClass.simpleName}")
                // Any other request code is posted on the bus with this activity as context, for
                // whichever subscriber started that activity.
                val event = LoginActivityResultEvent(requestCode, resultCode, data)
                event.setContext(this)
                BusProvider.getInstance().post(event)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when(requestCode) {
            // Escalation: a first denial shows firstDeniedTip, which asks again with the SECOND
            // code; a denial of that retry shows secondDeniedTip, which points to settings.
            REQUEST_READ_STORAGE_CODE_FIRST -> {
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d("获得权限")
                } else {
                    firstDeniedTip()
                }
            }
            REQUEST_READ_STORAGE_CODE_SECOND -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d("获得权限")
                } else {
                    secondDeniedTip()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 取消回调通知给js
     */
    private fun cancelCallback() {
        // An empty Uri and an empty array tell the page that nothing was chosen.
        mUploadMessage?.onReceiveValue(Uri.EMPTY)
        mFilePathCallback?.onReceiveValue(arrayOf())
        mUploadMessage = null
    }

    // h5 上传头像
    private fun selectImage() {
        // ACTION_PICK on the external images collection opens a gallery-style chooser limited to
        // images.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, REQ_CHOOSE)
    }

    /**
     * 检查权限
     *
     */
    private fun checkPermissions(): Boolean {
        return ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 获取权限
     */
    private fun requestPermission() {
        // When no tip is due, the user is sent straight to the dialog for manual settings.
        if (needShowTip()) {
            val title = getString(R.string.opensdk_permission_explain_title)
            val message = getString(R.string.opensdk_read_external_permission_explain)
            val okStr = getString(R.string.opensdk_permission_ok)
            val noStr = getString(R.string.opensdk_permission_cancel)
            showDialog(
                this@UserCenterActivity, title, message, okStr, noStr,
                { dialog, _ ->
                    dialog?.dismiss()
                    requestStoragePermission(REQUEST_READ_STORAGE_CODE_FIRST)
                }, { dialog, _ ->
                    dialog?.dismiss()
                }
            )
        } else {
            secondDeniedTip()
        }
    }

    private fun requestStoragePermission(code: Int) {
        ActivityCompat.requestPermissions(
            this@UserCenterActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            code
        )
    }

    /**
     * 第一次被拒绝提示
     */
    private fun firstDeniedTip() {
        val title = getString(R.string.opensdk_permission_denied_title)
        var message = getString(R.string.opensdk_read_external_permission_request_again)
        // Fills the format argument of the message with the application's name.
        message = String.format(message, AndroidUtil.getAppName(this))
        val okStr = getString(R.string.opensdk_permission_ask_again)
        val noStr = getString(R.string.opensdk_permission_cancel)
        showDialog(this, title, message, okStr, noStr, { dialog, _ ->
            dialog?.dismiss()
            requestStoragePermission(REQUEST_READ_STORAGE_CODE_SECOND)
        }, { dialog, _ ->
            dialog?.dismiss()
        })
    }

    /**
     * 弹框提示用户手动打开权限
     */
    private fun secondDeniedTip() {
        val title = getString(R.string.opensdk_permission_denied_title)
        val msg = getString(R.string.opensdk_read_external_permission_setting)
        val settingStr = getString(R.string.opensdk_permission_setting_button)
        val noStr = getString(R.string.opensdk_permission_cancel)
        showDialog(this, title, msg, settingStr, noStr,
            { dialog, _ ->
                dialog?.dismiss()
                forwardSetting()
            },
            { dialog, _ ->
                dialog?.dismiss()
            })
    }

    /**
     * 是否显示提示
     *
     */
    private fun needShowTip(): Boolean {
        return firstRequestPermission
    }

    /**
     * 请求跳转到系统权限设置界面
     */
    private fun forwardSetting() {
        // The settings screen reports back under REQUEST_PERMISSION, which onActivityResult
        // ignores.
        PermissionHandle.gotoPermissionSettings(this, REQUEST_PERMISSION)
    }

    /**
     * Passes the page's JS callback name, along with the current user and role info, to the
     * presenter.
     */
    fun initJs(method: String) {
        presenter?.init(method, user, roleInfo)
    }

    fun switchAccount() {
        setResult(ResultCode.NATIVE_SWITCH_ACCOUNT.code)
        finish()
    }

    fun logout() {
        // 删除 user数据库用户
        user?.apply {
            // Removes the stored user by its openId before reporting LOGOUT, so the next
            // queryFirstUser no longer returns it.
            userViewModel.delete(openId)
            setResult(ResultCode.LOGOUT.code)
        }
        finish()
    }

    fun login() {
        setResult(ResultCode.NATIVE_LOGIN.code)
        finish()
    }

    fun close() {
        finish()
    }

    fun bindAccount(callBackMethod: String, type: UIPageType) {
        // The bind list passed here is the one loaded at startup, not a fresh query.
        presenter?.bindAccount(callBackMethod, type, bindList)
    }

    fun bindSuccess(intent: Intent) {
        // The given intent goes back to the caller as the result data for the bind success code.
        setResult(ResultCode.NATIVE_BIND_SUCCESS.code, intent)
        finish()
    }

    fun bindCancel() {
        setResult(ResultCode.NATIVE_BIND_CANCEL.code)
        finish()
    }

    /**
     * Bus handler; it receives events only between the register call in initParams and the
     * unregister call in onDestroy.
     */
    @Subscribe
    fun thirdBindResult(event: BindEvent) {
        presenter?.bindAccountResult(event)
    }
}
