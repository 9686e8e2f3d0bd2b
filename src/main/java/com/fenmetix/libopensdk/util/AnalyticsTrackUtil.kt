/*
 * Sends analytics events as fire-and-forget POST requests to a log endpoint. init reads three
 * manifest metadata values and derives the log base URL from the SDK URL. It builds an HttpBuilder
 * and sets bInit only when all three values are non-empty. report builds a JSON body from the
 * device data, the channel and app ids, and the super ids set through the setters, then posts it
 * as a single "jsonData" field. switchOn(false) silences every report, and reports made before a
 * successful init or after the activity is collected are dropped.
 */
package com.fenmetix.libopensdk.util

import android.app.Activity
import com.fenmetix.libopensdk.architecture.network.HttpBuilder
import com.fenmetix.libopensdk.architecture.network.ICallback
import com.fenmetix.libopensdk.model.ApiError
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.HashMap

object AnalyticsTrackUtil {
    private const val REPORT_ENDPOINT = "trace/traceLog";
    private lateinit var builder:HttpBuilder
    private lateinit var reportUrl:String
    private lateinit var channelId:String
    private lateinit var openAppId:String
    private var superAppId:String = ""
    private var superUId:String = ""
    private var mainActivityRef:WeakReference<Activity>? = null
    /**
     * Guards use of the lateinit builder, which stays unset when metadata is missing.
     */
    private var bInit = false
    private var bOn = true

    fun init(activity: Activity) {
        mainActivityRef = WeakReference(activity)

        val sdkUrl =  AndroidUtil.getAppMetaData(activity, "SSDK_SURL")
        channelId  =  AndroidUtil.getAppMetaData(activity, "SSDK_CHANNEL_ID")
        openAppId  =  AndroidUtil.getAppMetaData(activity, "OPENSDK_APP_ID")
        // For example, ".../app/v1" becomes ".../log/v1". A URL without "/app/" is used unchanged.
        reportUrl = sdkUrl.replace("/app/", "/log/")

        // An early return here leaves bInit false, so every later report is skipped.
        if (reportUrl.isEmpty() || channelId.isEmpty() || openAppId.isEmpty()) {
            LogUtil.e("埋点初始化异常, Meta数据丢失")
            return
        }

        builder = HttpBuilder
            .Builder()
            .baseURL(reportUrl)
            .isDebug(false)
            .header("Accept-Language", "en-US")
            .build()

        bInit = true
    }

    fun setSuperAppId(appId:String) {
        superAppId = appId
    }

    fun setSuperUId(uId:String) {
        superUId = uId
    }

    fun switchOn(on:Boolean) {
        bOn = on
    }


    // 上报时调用
    fun report(eventType: String) {
        this.report(eventType, null, null)
    }

    // 上报时调用
    fun report(eventType: String, errorCode: String?, errorMsg: String?) {
        if (!this.bOn) return

        // Exceptions from device lookups or request setup are logged and swallowed, so reporting
        // does not pass them to the caller.
        try {
            val activity = mainActivityRef?.get()
            if (!bInit || activity == null) return

            if (eventType.isEmpty()) return
            LogUtil.d("埋点请求：$eventType")

            val deviceId: String = OpenSDKUtil.getDeviceId(activity)
            val deviceModel = OpenSDKUtil.getDeviceModel(activity)
            // Epoch milliseconds, sent as a string.
            val time = System.currentTimeMillis().toString()

            // data
            val dataMap = HashMap<String, String>()
            dataMap["event"] = eventType
            dataMap["device_id"] = deviceId
            dataMap["device_model"] = deviceModel
            dataMap["channel_id"] = channelId
            dataMap["open_id"] = openAppId
            dataMap["super_id"] = superAppId
            dataMap["super_uid"] = superUId

            // Null error fields are sent as empty strings, so every data key is always present.
            dataMap["error_code"] = errorCode ?: ""
            dataMap["error_msg"] = errorMsg ?: ""

            val payload = HashMap<String, Any>()
            payload["time"] = time
            payload["data"] = dataMap

            // The nested map becomes a nested object: {"time":"…","data":{"event":…}}.
            val json = JSONObject(payload).toString()
            val param = HashMap<String, Any>()
            param["jsonData"] = json

            postAsync(param)
        } catch (e: Exception) {
            LogUtil.d("埋点异常：$e")
        }
    }

    private fun postAsync(data: Map<String, Any>) {
        // The response is only logged, and a failed send is not retried.
        builder.doRequest("post", REPORT_ENDPOINT, data, object : ICallback {
            override fun onSuccess(response: String) {
               LogUtil.d("埋点响应：$response")
            }

            override fun onFailure(errorInfo: ApiError) {
                LogUtil.d("埋点发送异常：${errorInfo.errorMsg}")
            }
        })
    }
}
