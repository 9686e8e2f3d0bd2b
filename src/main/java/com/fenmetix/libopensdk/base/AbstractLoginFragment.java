/*
 * Login pages hosted by an activity that is a FragmentBridge forward their results, back and close
 * to it. When the host is anything else, each forward is skipped, so nothing is reported. The
 * shown page becomes the bridge's current one on resume and when unhidden. Whether the back
 * button, close button and contract check show is read from the route's data or the page's
 * arguments.
 */
package com.fenmetix.libopensdk.base;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.isdk.FragmentBridge;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.UserResponse;

import java.util.Map;

/**
 * A login page: its login results, back and close go to the login activity that hosts it.
 */
public abstract class AbstractLoginFragment extends BaseFragment implements ILoginView {

    public FragmentBridge getBridge() {
        // Null when the page is detached or its host is not a FragmentBridge. Each method below
        // checks for null before forwarding.
        return getActivity() instanceof FragmentBridge ? (FragmentBridge) getActivity() : null;
    }

    /**
     * The shown page reports itself as the current one, so the next page opened hides it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Hidden pages kept under the shown one also resume with the activity; the isHidden check
        // stops them from claiming the current slot.
        if (!isHidden() && getBridge() != null) {
            getBridge().setCurrentFragment(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the page above is removed and this one is shown again.
        if (!hidden && getBridge() != null) {
            getBridge().setCurrentFragment(this);
        }
    }

    @Override
    public void onBack() {
        if (getBridge() != null) {
            getBridge().onBack();
        }
    }

    @Override
    public void onClose() {
        if (getBridge() != null) {
            getBridge().onClose();
        }
    }

    public boolean isShowBackBtn() {
        // Only the exact string "true" turns it on; "TRUE", "1" or a missing value give false.
        return "true".equals(getParam("back_button"));
    }

    public boolean isShowCloseBtn() {
        return "true".equals(getParam("close_button"));
    }

    public boolean isCheckContract() {
        return "true".equals(getParam("check_status"));
    }

    /**
     * From the route's data; pages that keep no strMap read their arguments.
     */
    private String getParam(String key) {
        Map<String, String> strMap = getStrMap();
        // When strMap holds the key, its value is used even if that value is null; only a missing
        // key falls back to the arguments.
        return strMap != null && strMap.containsKey(key) ? strMap.get(key) : getArgsFromBundle(key);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onLoginWaiting(String msg) {
        if (getBridge() != null) {
            getBridge().onLoginWaiting(msg);
        }
    }

    @Override
    public void onLoginSuccess(UserResponse userResponse) {
        if (getBridge() != null) {
            getBridge().onLoginSuccess(userResponse);
        }
    }

    @Override
    public void onLoginFail(ApiError error) {
        // Failure and cancel hide the progress indicator before forwarding; success and waiting
        // leave it to the host.
        hideProgress();
        if (getBridge() != null) {
            getBridge().onLoginFail(error);
        }
    }

    @Override
    public void onLoginCancel() {
        hideProgress();
        if (getBridge() != null) {
            getBridge().onLoginCancel();
        }
    }
}
