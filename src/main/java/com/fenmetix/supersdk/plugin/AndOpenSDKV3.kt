/*
 * Bridges SuperSDK bus events for the host lifecycle, login, payment, the user center and runtime
 * permissions onto OpenSDK calls, and reports outcomes through UserSDKCallback, PaySDKCallback or
 * Unity messages. An instance subscribes to the bus when it is constructed, and every handler
 * relies on onCreate having stored the Activity first. init only validates manifest metadata;
 * OpenSDK.start runs on the first login, and after it succeeds isInitSuccessful sends later logins
 * straight to OpenSDK.login. Login results fill userInfo, whose openId getPayInfo puts on each
 * order, while onSubmit supplies the role that the user center receives. Permission requests move
 * through a chain of explain, retry and settings dialogs that share the permission field and the
 * Unity target fields.
 */
package com.fenmetix.supersdk.plugin

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.OpenSDKWrapper
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.library.permission.PermissionHandle
import com.fenmetix.libsupersdk.asdk.PaySDKCallback
import com.fenmetix.libsupersdk.asdk.UserSDKCallback
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.constants.ErrorAction
import com.fenmetix.libsupersdk.event.ActivityResultEvent
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.DestroyEvent
import com.fenmetix.libsupersdk.event.EnterPlatformEvent
import com.fenmetix.libsupersdk.event.ExtendEvent
import com.fenmetix.libsupersdk.event.InitEvent
import com.fenmetix.libsupersdk.event.LoginEvent
import com.fenmetix.libsupersdk.event.PauseEvent
import com.fenmetix.libsupersdk.event.PayEvent
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.event.RequestPermissionsResultEvent
import com.fenmetix.libsupersdk.event.RestartEvent
import com.fenmetix.libsupersdk.event.ResumeEvent
import com.fenmetix.libsupersdk.event.StartEvent
import com.fenmetix.libsupersdk.event.StopEvent
import com.fenmetix.libsupersdk.event.SubmitDataEvent
import com.fenmetix.libsupersdk.event.SwitchAccountEvent
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.model.AppUserInfo
import com.fenmetix.libsupersdk.model.ErrorInfo
import com.fenmetix.libsupersdk.model.PayInfo
import com.fenmetix.libsupersdk.model.PaymentData
import com.fenmetix.libsupersdk.model.UserInfo
import com.fenmetix.libsupersdk.sdk.BindGuestInfo
import com.fenmetix.libsupersdk.sdk.LocaleUtil
import com.fenmetix.libsupersdk.sdk.SDKConfig
import com.fenmetix.libsupersdk.sdk.TipsDialogUtil
import com.fenmetix.libsupersdk.ui.UIManager
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.DataHelper
import com.fenmetix.libsupersdk.util.JSONUtil
import com.fenmetix.libsupersdk.util.SDKUtil
import com.fenmetix.supersdk.SuperSDKMessager
import com.fenmetix.supersdk.andopensdk.R
import java.util.Arrays

/**
 * 仅在主线程创建时注册到事件总线
 */
class AndOpenSDKV3 {

    /**
     * Set by onCreate from the event context; because it is lateinit, any handler that runs before
     * onCreate throws on first access.
     */
    private lateinit var mActivity: Activity

    /**
     * Current OpenSDK account, set on login or on a successful guest bind and cleared on logout;
     * getPayInfo reads its openId and uses an empty string while it is null.
     */
    private var userInfo: OpenSDKUserInfo? = null

    /**
     * Role identity taken from submitted login or CreateRole data and passed to the user center;
     * empty strings are used until such data arrives.
     */
    private var roleId: String? = null
    private var roleName: String? = null
    /**
     * Read from manifest metadata in init; login dereferences baseUrl with !!, so init must run
     * before login.
     */
    private var baseUrl: String? = null
    /**
     * Fallback currency for orders whose own currency type is null or empty.
     */
    private var currency: String? = null
    /**
     * OpenSDK初始化是否成功
     */
    private var isInitSuccessful = false

    /**
     * Unity object and callback method that receive permission results; SendUnityMsg drops any
     * result while either of them is empty.
     */
    private var unityObj: String? = null
    private var unityPluginCallback: String? = null
    /**
     * Plugin event type that starts the permission flow in requestPermission.
     */
    private val CHECK_PERMISSION_TWICE = "AndroidCheckPermissionTwice"
    private var firstRequestPermission = true
    /**
     * Dialog texts taken from the current permission request; explainDeniedContent is used as a
     * format string, with the app name as its argument.
     */
    private var explainDeniedContent: String = ""
    private var explainGoSettingContent: String = ""
    /**
     * Result value written into the JSON sent to Unity; PERMISSION_NO below is its denied
     * counterpart.
     */
    private val PERMISSION_OK = "0"
    /**
     * First permission of the current request; every dialog callback and result check reads it, so
     * a new request replaces the pending one.
     */
    private var permission: String = ""
    //授权失败
    private val PERMISSION_NO = "-1"

    companion object {
        const val URL = "url"
        //权限申请相关的请求码
        private const val REQUEST_PERMISSION = 100001
        private const val REQUEST_PERMISSION_FIRST = 100111
        private const val REQUEST_PERMISSION_SECOND = 100222
        private const val REQ_CHOOSE = 2

        /**
         * Builds a dialog that cannot be cancelled, so it closes only through one of its two
         * buttons and one listener always runs; every listener in this class dismisses the dialog
         * itself.
         */
        fun showDialog(activity: Activity, title: String, message: String,
                       positiveContent: String, negativeContent: String,
                       onPositiveClickListener: DialogInterface.OnClickListener,
                       onNegativeClickListener: DialogInterface.OnClickListener) {
            val builder = AlertDialog.Builder(activity)
            builder.run {
                setTitle(title)
                setMessage(message)
                setPositiveButton(positiveContent, onPositiveClickListener)
                setNegativeButton(negativeContent, onNegativeClickListener)
                setCancelable(false)
            }
            builder.create().show()
        }
    }

    init {
        // Registration happens only when the instance is constructed on the main thread; an
        // instance built on another thread receives no bus events.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun onCreate(event: CreateEvent) {
        // The cast throws if the event context is not an Activity; storing mActivity here must
        // come before every other handler, since they all read it.
        val activity = event.context as Activity
        mActivity = activity
        val application = activity.application
        //记录游戏开始
        AnalyticsTrackUtil.switchOn(true)
        AnalyticsTrackUtil.init(mActivity)
        AnalyticsTrackUtil.report("game_start")
        application?.let {
            OpenSDKWrapper.onCreate(it)
        }
    }

    @Subscribe
    fun init(event: InitEvent) {
        // Only checks configuration, since OpenSDK itself is started later in login; currency and
        // baseUrl are stored before the check, so they are kept even when init fails.
        val appId = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_APP_ID)
        val channel = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_CHANNEL)
        val publicKey = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_PUBLIC_KEY)
        val debug = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_DEBUG)
        currency = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_CURRENTCY)
        baseUrl = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_BASEURL)
        // If any of these three keys is missing or empty, init fails with a configuration message
        // and skips the rest.
        if (appId.isNullOrEmpty()  || channel.isNullOrEmpty() || publicKey.isNullOrEmpty()) {
            UserSDKCallback.getInstance().initFail(ErrorInfo(ErrorAction.SDK_INIT_FAILED, "请检查manifest参数配置"))
            return
        }
        // OpenSDK logging turns on when the debug metadata is "true" in any letter case, and it is
        // forced on whenever the SuperSDK log is in debug mode, whatever the metadata says.
        com.fenmetix.libopensdk.util.LogUtil.setDebug(debug.toBoolean())
        if (LogUtil.isDebug()) com.fenmetix.libopensdk.util.LogUtil.setDebug(true)
        PermissionHandle.ignorePermissionRequest(mActivity, arrayOf(Manifest.permission.READ_PHONE_STATE))
        AnalyticsTrackUtil.setSuperAppId(DataManager.getInstance().appId)
        AnalyticsTrackUtil.report("super_ok")
        UserSDKCallback.getInstance().initSuccess()
    }

    @Subscribe
    fun login(event: LoginEvent) {
        // After one successful start, later logins skip OpenSDK.start; a failed start leaves the
        // flag false, so the next login tries the start again.
        if (isInitSuccessful) {
            openSDKLogin()
            return
        }
        val appId = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_APP_ID)
        val channel = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_CHANNEL)
        val publicKey = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_PUBLIC_KEY)
        // The keys are read again rather than reused from init, and baseUrl must already have been
        // set by init.
        val startConfig =
            StartConfig(appId, channel, publicKey, baseUrl!!)
        // The start callback dismisses this loading dialog for every result code, but only the two
        // init codes lead anywhere further; any other code ends silently.
        UIManager.getInstance().showLoadingDialog()
        AnalyticsTrackUtil.report("open_start")
        OpenSDK.start(mActivity, startConfig) { _, code, message ->
            UIManager.getInstance().dismissLoadingDialog()
            when (code) {
                ResultCode.INIT_SUCCESS -> {
                    AnalyticsTrackUtil.report("open_ok")
                    isInitSuccessful = true
                    //初始化成功后拉取登录
                    openSDKLogin()
                }

                ResultCode.INIT_FAIL -> {
                    AnalyticsTrackUtil.report("open_failed")
                    UserSDKCallback.getInstance()
                        .loginFail(ErrorInfo(ErrorAction.SDK_LOGIN_FAILED, message))
                    LogUtil.d(message)
                }

                else -> {}
            }
        }
    }

    /**
     * The callback branches on the result code: success stores the openId and starts server
     * verification, cancel and failure go to UserSDKCallback, logout clears userInfo, and the two
     * bind codes go to bindResultToUnity.
     */
    private fun openSDKLogin() {
        AnalyticsTrackUtil.report("login_start")
        OpenSDK.login(mActivity) { userInfo, code, message ->
            when (code) {
                ResultCode.LOGIN_SUCCESS -> {
                    // The openId is saved before server verification, so it stays saved even if
                    // verification later fails.
                    DataHelper.instance().setKeyData(SDKConfig.OPENSDK_UID, userInfo?.openId)
                    loginSuccess(userInfo)
                }

                ResultCode.LOGIN_CANCEL -> {
                    UserSDKCallback.getInstance().loginCancel()
                }

                ResultCode.LOGIN_FAIL -> {
                    UserSDKCallback.getInstance()
                        .loginFail(ErrorInfo(ErrorAction.SDK_LOGIN_FAILED, message))
                }
                ResultCode.LOGOUT -> {
                    this.userInfo = null
                    UserSDKCallback.getInstance().logoutSuccess()
                }
                ResultCode.NATIVE_BIND_SUCCESS -> {
                    bindResultToUnity(userInfo)
                }
                ResultCode.NATIVE_BIND_CANCEL -> {
                    bindResultToUnity(null)
                }
                else -> {}
            }
        }
    }

    /**
     * Verifies the OpenSDK openId and token with the server through SDKUtil.doVerifyUser, passing
     * an empty third argument and no extra parameters; the boolean the lambda returns marks
     * whether this class has already handled the response.
     */
    private fun loginSuccess(openSDKUserInfo: OpenSDKUserInfo?) {
        AnalyticsTrackUtil.report("login_verify")
        // Stored before the server replies, so getPayInfo can use this openId while verification
        // is pending or after it fails.
        this.userInfo = openSDKUserInfo
        val openId = openSDKUserInfo?.openId
        val token = openSDKUserInfo?.token

        SDKUtil.doVerifyUser(
            openId,
            token,
            "",
            HashMap()
        ) { aResData ->
            var handled = false
            // This local shadows the userInfo field; the field keeps holding the OpenSDK account.
            var userInfo = UserInfo(aResData)
            val appUserInfo = AppUserInfo(userInfo)
            if (appUserInfo.isOk()) {
                val uid = userInfo.superSDKUid
                AnalyticsTrackUtil.setSuperUId(uid)
                // On success the login type is added to the response and the lambda returns false,
                // which leaves the response to the default handling.
                aResData?.setExtra("oauth_type", openSDKUserInfo?.type)
                handled = false
            } else {
                // Error numbers 2011 and 2012 show the server message in a dialog whose button
                // restarts the OpenSDK login, and the lambda returns true; any other error returns
                // false.
                when (appUserInfo.errorNo) {
                    2011 -> {
                        TipsDialogUtil.showCustomDialog(mActivity, appUserInfo.error) {
                            it.dismiss()
                            openSDKLogin()
                        }
                        handled = true
                    }

                    2012 -> {
                        TipsDialogUtil.showCustomDialog(mActivity, appUserInfo.error) {
                            it.dismiss()
                            openSDKLogin()
                        }
                        handled = true
                    }
                }
            }
            handled
        }
    }

    @Subscribe
    fun switchAccount(event: SwitchAccountEvent) {
        OpenSDK.switchAccount(mActivity)
    }

    @Subscribe
    fun enterPlatform(event: EnterPlatformEvent) {
        // Behaves like the OpenUserCenterPage extension with the page "home".
        openUserCenter("home")
    }

    @Subscribe
    fun onSubmit(event: SubmitDataEvent) {
        val paramsData = event.data
        // Only the ext values login and CreateRole update the role fields, and both fields are
        // overwritten together, with null for an absent key; any other value, or a missing ext,
        // leaves them unchanged.
        paramsData.takeIf {
            it.containsKey("ext")
        }.apply {
            when (paramsData["ext"]) {
                "login", "CreateRole" -> {
                    roleId = paramsData["roleId"]
                    roleName = paramsData["roleName"]
                }
            }
        }
    }

    @Subscribe
    fun extend(event: ExtendEvent) {
        val data = event.data
        data.takeIf {
            it.containsKey("ext")
        }.apply {
            // Only OpenUserCenterPage is handled; if the page is missing, the user center opens
            // with an empty page string.
            when (data["ext"]) {
                "OpenUserCenterPage" -> {
                    val page = data["page"] ?: ""
                    LogUtil.d("打开用户中心页面：$page")
                    openUserCenter(page)
                }
            }
        }
    }

    private fun openUserCenter(page: String) {
        // A role that has not been submitted yet becomes empty strings rather than null.
        val roleInfo = GameRoleInfo(roleId ?: "", roleName ?: "")
        OpenSDK.openUserCenter(mActivity, roleInfo, page)
    }

    /**
     * A null account, which comes from a cancelled bind, keeps the current userInfo but is still
     * forwarded inside a BindGuestInfo through extendSDK.
     */
    private fun bindResultToUnity(openSDKUserInfo: OpenSDKUserInfo?) {
        if (null != openSDKUserInfo) {
            this.userInfo = openSDKUserInfo
        }
        UserSDKCallback.getInstance().extendSDK(BindGuestInfo(openSDKUserInfo))
    }

    @Subscribe
    fun start(event: StartEvent) {
        // This handler and the lifecycle handlers that follow each forward their event to the
        // matching OpenSDKWrapper call with no other logic.
        OpenSDKWrapper.onStart()
    }

    @Subscribe
    fun onResume(event: ResumeEvent) {
        OpenSDKWrapper.onResume()
    }

    @Subscribe
    fun activityResult(event: ActivityResultEvent) {
        // The codes are parsed with toInt, so a non-numeric value throws; the intent is allowed to
        // be null.
        val requestCode = event.getData("request_code").toInt()
        val resultCode = event.getData("result_code").toInt()
        val intent = event.getObjData("intent_data") as Intent?
        OpenSDKWrapper.onActivityResult(requestCode, resultCode, intent, mActivity)
        //从权限设置页返回后的回调
        if (REQUEST_PERMISSION == requestCode) {
            // Every result reaches OpenSDKWrapper first; only the settings-page request code then
            // re-checks the stored permission and reports "0" if it is granted or "-1" if not.
            val result = ActivityCompat.checkSelfPermission(mActivity, permission)
            if (result == PackageManager.PERMISSION_GRANTED) {
                permissionCallback(handlePermission(permission, PERMISSION_OK))
            } else {
                permissionCallback(handlePermission(permission, PERMISSION_NO))
            }
        }
    }

    @Subscribe
    fun pause(pauseEvent: PauseEvent) {
        OpenSDKWrapper.onPause()
    }

    @Subscribe
    fun stop(event: StopEvent) {
        OpenSDKWrapper.onStop()
    }

    @Subscribe
    fun destroy(event: DestroyEvent) {
        OpenSDKWrapper.onDestroy()
    }
    @Subscribe
    fun restart(event: RestartEvent) {
        OpenSDKWrapper.onRestart()
    }


    @Subscribe
    fun pay(event: PayEvent) {
        //记录支付开始
        AnalyticsTrackUtil.report("pay_start")

        val paymentData: PaymentData = event.getPaymentData()
        // The device country goes into order creation as countryCode, and no other extras are
        // added.
        val country = LocaleUtil.getCountry(mActivity)
        SDKUtil.createOrder(
            paymentData,
            mapOf<String, String>(),
            mapOf(
                "countryCode" to country
            )
        ) { aResData ->
            var payInfo = PayInfo(aResData)
            // If order creation fails, OpenSDK is never called, and the caller gets
            // GET_ORDERID_ERROR with a fixed message.
            if (payInfo.isOk) {
                doPay(payInfo)
            } else {
                PaySDKCallback.getInstance()
                    .payFail(ErrorInfo(ErrorAction.GET_ORDERID_ERROR, "Get OrderId Failed."))
            }
        }
    }

    private fun doPay(payInfo: PayInfo) {
        val openSDKOrderInfo = getPayInfo(payInfo)
        // Success sends the order to SDKUtil.checkOrder with the OpenSDK order id, or an empty
        // string if the result has none; failure and any unknown code both report SDK_PAY_FAIL
        // with OpenSDK's message, and cancel reports payCancel.
        OpenSDK.pay(mActivity, openSDKOrderInfo) { orderResult, code, message ->
            when (code) {
                ResultCode.PAY_SUCCESS -> {
                    AnalyticsTrackUtil.report("pay_check")
                    //支付成功，向服务器校验订单
                    val extraParams = hashMapOf<String, String>(
                        "sdk_order_id" to (orderResult?.orderId ?: "")
                    )
                    SDKUtil.checkOrder(payInfo, extraParams)
                }

                ResultCode.PAY_FAIL -> {
                    PaySDKCallback.getInstance().payFail(ErrorInfo(ErrorAction.SDK_PAY_FAIL, message))
                }

                ResultCode.PAY_CANCEL -> {
                    PaySDKCallback.getInstance().payCancel()
                }

                else -> {
                    PaySDKCallback.getInstance().payFail(ErrorInfo(ErrorAction.SDK_PAY_FAIL, message))
                }
            }
        }
    }

    /**
     * Builds the OpenSDK order from the server order, the notify URL in the manifest and the
     * openId of the logged-in account.
     */
    private fun getPayInfo(payInfo: PayInfo): OpenSDKOrderInfo {
        val notifyUrl = AndroidUtil.getAppMetaData(mActivity, SDKConfig.OPENSDK_NOTIFYURL)
        val orderCurrency = payInfo.currencyType
        var currencyType = ""
        // The order's own currency wins: an order with currencyType "EUR" stays "EUR", one with an
        // empty currency takes the manifest value, and with neither the result is an empty string.
        currencyType = if (orderCurrency.isNullOrEmpty()) {
            currency ?: ""
        } else {
            orderCurrency
        }
        return OpenSDKOrderInfo(
            payInfo.orderId,
            userInfo?.openId ?: "",
            notifyUrl,
            currencyType,
            payInfo.orderAmount,
            payInfo.productName,
            payInfo.productId
        )
    }

    @Subscribe
    fun onRequestPermissionsResult(event: RequestPermissionsResultEvent) {
        // Only the first permission and the first grant result are checked, which fits requests
        // that ask for one permission; an empty grantResults counts as a denial.
        val requestCode = event.getData("request_code").toInt()
        val permissions = event.getObjData("permissions") as Array<String>
        val grantResults = event.getObjData("grant_results") as IntArray
        LogUtil.d("结束申请权限" + Arrays.toString(permissions) + "结果" + Arrays.toString(grantResults))
        when (requestCode) {
            // A first denial opens the ask-again dialog, while a second denial opens the settings
            // dialog instead.
            REQUEST_PERMISSION_FIRST -> {
                //判断用户是否同意了权限
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionCallback(handlePermission(permissions[0], PERMISSION_OK))
                } else {
                    //用户拒绝了一次
                    firstDeniedTip();
                }
            }
            REQUEST_PERMISSION_SECOND -> {
                //判断用户是否同意了权限
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //授权成功
                    permissionCallback(handlePermission(permissions[0], PERMISSION_OK))
                } else {
                    // 做一些处理，请引导用户去权限界面
                    secondDeniedTip();
                }
            }
        }
    }

    /**
     * If the permission is already granted, the flow reports "0"; if it was requested before, it
     * reports "-1" without asking; otherwise an explain dialog leads to the system request, whose
     * outcome continues in onRequestPermissionsResult.
     */
    @Subscribe
    fun requestPermission(event: PluginEvent) {
        val type = event.type
        //申请权限
        if (CHECK_PERMISSION_TWICE == type) {
            //申请的权限
            val permissions = event.getParams("permission")
            // An empty or missing permission list ends the flow here without sending any message
            // to Unity.
            if (permissions.isNullOrEmpty()) {
                LogUtil.d("申请的权限不能为空")
                return
            }
            unityObj = event.getParams("UNITY_OBJ")
            unityPluginCallback = event.getParams("UNITY_PLUGIN_CALLBACK")
            // All listed permissions are used for the state checks, but only the first one is
            // requested and reported.
            val permissionGroup = handlePermissions(permissions)
            this.permission = permissionGroup[0]
            val explainContent = event.getParams("explainContent")
            this.explainDeniedContent = event.getParams("explainDeniedContent")
            this.explainGoSettingContent = event.getParams("explainGoSettingContent")
            // A necessary permission has its requested state cleared, so the earlier-request check
            // below lets it reach the dialog again.
            val isNecessary = event.getParams("isNecessary")?.toBoolean()
            //必要权限重置请求状态，以便再次申请
            if (isNecessary == true) PermissionCheckHandlerV3.getInstance(mActivity)
                ?.setPermissionRequestState(false, permissionGroup)
            LogUtil.d("开始申请权限$permission")
            //判断权限是否存在
            if (PermissionHandle.isPermissionConsented(mActivity, permissionGroup).isEmpty()) {
                LogUtil.d("申请权限已存在$permission")
                permissionCallback(handlePermission(permission, PERMISSION_OK))
                return;
            }
            val helper = PermissionCheckHandlerV3.getInstance(mActivity)

            //看是否申请过
            if (helper != null && helper.getPermissionRequestState(permission)) {
                LogUtil.d("请求过则不再请求非必要权限$permission")
                permissionCallback(handlePermission(permission, PERMISSION_NO))
                return;
            }
            //开始申请权限
            //添加说明弹窗
            val title: String = mActivity.getString(R.string.opensdk_permission_explain_title)
            val positive = mActivity.getString(R.string.opensdk_permission_ok)
            val negative =mActivity.getString(R.string.opensdk_permission_cancel)
            showDialog(mActivity,
                title,
                explainContent,
                positive,
                negative,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    ActivityCompat.requestPermissions(mActivity, arrayOf(permission),
                        REQUEST_PERMISSION_FIRST)
                },
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    permissionCallback(handlePermission(permission, PERMISSION_NO))
                })

            // The requested state is set as soon as the dialog is shown, before the user answers,
            // so a later non-necessary request for these permissions is refused even if the user
            // cancelled this one.
            PermissionCheckHandlerV3.getInstance(mActivity)
                ?.setPermissionRequestState(true, permissionGroup)
        }
    }

    /**
     * Shown after the first denial; String.format fills explainDeniedContent with the app name, so
     * "%s needs the camera" starts with the app's name. Its strings come from the user center
     * resource class rather than this module's R.
     */
    private fun firstDeniedTip() {
        var deniedTitle: String = mActivity.getString(com.fenmetix.opensdk.usercenter.R.string.opensdk_permission_denied_title)
        val appName = AndroidUtil.getAppName(mActivity)
        val deniedContent = String.format(explainDeniedContent, appName)
        val positive = mActivity.getString(com.fenmetix.opensdk.usercenter.R.string.opensdk_permission_ask_again)
        val negative = mActivity.getString(com.fenmetix.opensdk.usercenter.R.string.opensdk_permission_cancel)
        showDialog(mActivity,
            deniedTitle,
            deniedContent,
            positive,
            negative,
            DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                // Asking again uses the SECOND code, so a further denial goes to secondDeniedTip
                // instead of coming back here.
                ActivityCompat.requestPermissions(mActivity, arrayOf(permission),
                    REQUEST_PERMISSION_SECOND)
            },
            DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                permissionCallback(handlePermission(permission, PERMISSION_NO))
            })
    }

    /**
     * Shown after the second denial; the settings button opens the permission settings with
     * REQUEST_PERMISSION, and activityResult reads the outcome when the user returns.
     */
    private fun secondDeniedTip() {
        val deniedTitle: String = mActivity.getString(R.string.opensdk_permission_denied_title)
        val positive = mActivity.getString(R.string.opensdk_permission_setting_button)
        val negative = mActivity.getString(R.string.opensdk_permission_cancel)
        showDialog(mActivity, deniedTitle, explainGoSettingContent, positive, negative,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
                PermissionHandle.gotoPermissionSettings(mActivity, REQUEST_PERMISSION)
            },
            DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
                permissionCallback(handlePermission(permission, PERMISSION_NO))
            })

    }

    /**
     * Adds the android.permission. prefix to each comma-separated name: "CAMERA,RECORD_AUDIO"
     * becomes ["android.permission.CAMERA", "android.permission.RECORD_AUDIO"], and "CAMERA"
     * becomes a one-element array. Spaces around the commas stay part of the names.
     */
    private fun handlePermissions(permissions: String): Array<String> {
        if (permissions.contains(",")) {
            val permissionGroup = Regex(",").split(permissions, 0).toTypedArray()
            for (i in permissionGroup.indices) {
                permissionGroup[i] = "android.permission." + permissionGroup[i]
            }
            return permissionGroup
        } else {
            return arrayOf("android.permission.$permissions")
        }
    }

    /**
     * Public; a message goes out only when both the Unity object and the callback name are
     * non-empty, and otherwise the result is discarded.
     */
    fun SendUnityMsg(unityObject: String?, callback: String?, msg: String?) {
        if (!TextUtils.isEmpty(unityObject) && !TextUtils.isEmpty(callback)) {
            LogUtil.d("二次申请权限处理请求结果: $msg")
            SuperSDKMessager.sendMessage(3,
                unityObject,
                callback,
                msg)
        }
    }

    /**
     * Every branch of the permission flow ends here and sends to the Unity target saved by the
     * latest request.
     */
    private fun permissionCallback(resultStr: String) {
        SendUnityMsg(unityObj, unityPluginCallback, resultStr)
    }

    /**
     * Puts one permission and its result code into a single-entry map and serializes it with
     * JSONUtil, for example android.permission.CAMERA paired with "0".
     */
    private fun handlePermission(permission: String, result: String): String {
        val resultMap = HashMap<String, String>()
        resultMap[permission] = result
        return JSONUtil.mapToJsonStr(resultMap)
    }
}
