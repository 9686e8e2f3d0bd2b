// Stand-in for the SuperSDK host library (the maker's, served nowhere): reads the app's manifest.
package com.fenmetix.libsupersdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AndroidUtil {

    private AndroidUtil() {
    }

    /** The <meta-data> value under key in the application tag, as text; "" when absent. */
    public static String getAppMetaData(Context context, String key) {
        if (context == null || key == null) return "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's label. */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
