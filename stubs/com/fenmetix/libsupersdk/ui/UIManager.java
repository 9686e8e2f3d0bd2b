// Stand-in for the SuperSDK host library (the maker's, served nowhere): the host's loading dialog over the game Activity.
package com.fenmetix.libsupersdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

public class UIManager {
    private static final UIManager INSTANCE = new UIManager();

    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private Dialog loadingDialog;

    private UIManager() {
    }

    public static UIManager getInstance() {
        return INSTANCE;
    }

    /** The Activity the dialogs show on; set by the host in the game's onCreate. */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** Shows a spinner that can't be dismissed by the user; nothing when no live Activity is set. */
    public void showLoadingDialog() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        if (loadingDialog != null && loadingDialog.isShowing()) return;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        loadingDialog = dialog;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
