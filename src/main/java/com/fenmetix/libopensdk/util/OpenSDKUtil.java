package com.fenmetix.libopensdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * SDK通用保存帮助类
 */
public class OpenSDKUtil {
    public static final String PREFS_NAME = "OpenSDK_device_info";

    /**
     * The id is computed only when the stored value under PREFS_NAME is empty. After that the saved
     * value, including a random UUID, is returned on every call, even if the Android ID later
     * changes.
     */
    public static String getDeviceId(Activity activity) {
        String deviceId = readLocalDeviceId(activity, PREFS_NAME);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = readDeviceId(activity);
            saveDeviceId(activity, PREFS_NAME, deviceId);
        }
        return deviceId;
    }

    /**
     * 从本地保存中读取Device ID
     * @return 保存到本地的Device ID，存在话
     */
    public static String readLocalDeviceId(Activity activity, String fileName) {
        String deviceId = SharedPrefsUtil.getString(activity, fileName, "device_id", "");
        LogUtil.d("OpenSDK从本地数据中读取: " + deviceId);
        return deviceId;
    }

    /**
     * 将Device ID保存到本地
     * @param deviceId 设备ID
     */
    public static void saveDeviceId(Activity activity, String fileName, String deviceId) {
        LogUtil.d("OpenSDK保存到本地数据: " + deviceId);
        SharedPrefsUtil.putString(activity, fileName, "device_id", deviceId);
    }

    /**
     * 读取设备ID
     */
    public static String readDeviceId(Activity activity) {
        // 获取Android ID
        String aid = getAndroidId(activity);
        // "unknown" is the sentinel getAndroidId returns when the read threw, or gave null or
        // empty.
        if ("unknown".equals(aid)) {
            // 获取失败，生成一个随机的 UUID 标识设备
            aid = UUID.randomUUID().toString();
            LogUtil.d("OpenSDK用UUID标识设备: " + aid);
        }
        return aid;
    }

    public static String getAndroidId(Context context) {
        String aid = "unknown";
        try {
            aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            LogUtil.d("OpenSDK读取android id: " + aid);
        } catch (Exception e) {
            LogUtil.e("OpenSDK获取android_id失败：" + e.toString());
        }
        // A null or empty result and a caught exception all map to "unknown".
        return (aid == null || aid.length() == 0) ? "unknown" : aid;
    }


    public static String getDeviceModel(Activity activity) {
        String deviceModel = SharedPrefsUtil.getString(activity, PREFS_NAME, "device_model", "");

        if (TextUtils.isEmpty(deviceModel)) {
            // Cached on first use, for example "brand_model". Later calls return the stored
            // string.
            deviceModel = Build.BRAND + "_" + Build.MODEL;
            SharedPrefsUtil.putString(activity, PREFS_NAME, "device_model", deviceModel);
        }
        return deviceModel;
    }


}
