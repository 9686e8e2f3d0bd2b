/*
 * Opens the user-center web activity for a USER_CENTER navigation event. handlePage turns the page
 * name from the string map into a route URL built from InitConfigRepository config. When a URL
 * comes back, UserCenterActivity is started with that URL and the role info from the object map.
 */
package com.fenmetix.opensdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.model.GameRoleInfo;
import com.fenmetix.libopensdk.repository.InitConfigRepository;
import com.fenmetix.libopensdk.repository.UserCenterConfig;
import com.fenmetix.libopensdk.repository.UserCenterSwitch;
import com.fenmetix.libopensdk.service.login.OpenSDKLogin;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.opensdk.ui.UserCenterActivity;

public class UserCenter {

    public UserCenter() {
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void open(NavigatorEvent event) {
        // All four conditions are required; an event missing either map or the context is silently
        // ignored.
        if (event.getPageId() == UIPageType.USER_CENTER && event.getObjMap() != null && event.getContext() != null && event.getStrMap() != null) {

            String openPageType = event.getStrMap().get("USER_CENTER_PAGE");
            String url = handlePage(openPageType);
            if (TextUtils.isEmpty(url)) {
                return;
            }

            Intent intent = new Intent(event.getContext(), UserCenterActivity.class);
            // The role_info entry is cast to GameRoleInfo, so any other type stored under that key
            // throws here.
            intent.putExtra("role_info", (GameRoleInfo) event.getObjMap().get("role_info"));
            intent.putExtra(UserCenterActivity.URL, url);
            ((Activity)event.getContext()).startActivityForResult(intent, OpenSDKLogin.REQUEST_CODE);
        }
    }

    /**
     * Returns null when either config is absent, when the page name is empty, or when a page other
     * than home appears in neither switch list. Home always skips the list check.
     */
    private String handlePage(String openPageType) {
        UserCenterConfig userCenterConfig = InitConfigRepository.INSTANCE.getUserCenterConfig();
        UserCenterSwitch userCenterSwitch = InitConfigRepository.INSTANCE.getUserCenterSwitch();
        if (userCenterConfig == null || userCenterSwitch == null) {
            LogUtil.d("用户中心配置参数为空");
            return null;
        }

        if (TextUtils.isEmpty(openPageType)) {
            LogUtil.d("传入的页面参数为空");
            return null;
        }

        if (!openPageType.equals("home")) {
            if (!userCenterSwitch.getItems1().contains(openPageType) && !userCenterSwitch.getItems2().contains(openPageType)) {
                LogUtil.d("当前需要打开的页面未配置在用户中心: " + openPageType);
                return null;
            }
        }

        String url = userCenterConfig.getUrl();

        // Adds the #/ separator only when it is missing. A base of app becomes
        // app#/index?page=wallet, while a base of app#/ keeps its ending before the same suffix is
        // added.
        if (!url.endsWith("#/")) {
            url += "#/";
        }

        // map传入的页面 转换为对应 路由的页面
        url += "index?page=";
        url += openPageType;

        return url;
    }

}
