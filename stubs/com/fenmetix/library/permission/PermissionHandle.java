// Stand-in for the maker's permission helper library (served nowhere): permission checks and the settings page, through the platform.
package com.fenmetix.library.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PermissionHandle {

    private static final Set<String> IGNORED = Collections.synchronizedSet(new HashSet<>());

    private PermissionHandle() {
    }

    /** Opens this app's page in the system settings; the result comes back to requestCode. */
    public static void gotoPermissionSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Remembers these permissions as ones the SDK must not ask the player for. */
    public static void ignorePermissionRequest(Activity activity, String[] permissions) {
        if (permissions == null) return;
        Collections.addAll(IGNORED, permissions);
    }

    /** The permissions of the list not granted yet; empty when all are granted. */
    public static List<String> isPermissionConsented(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions == null) return denied;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
