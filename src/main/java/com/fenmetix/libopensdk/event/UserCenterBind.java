/*
 * Turns a third-party login result into a BindEvent and posts it on the shared bus, but only while
 * isBindAccount is true. A success event carries the oauth type, platform version, uid and token;
 * a failure event carries an empty oauth type and a reason.
 */
package com.fenmetix.libopensdk.event;

import com.fenmetix.libopensdk.bus.BusProvider;

/**
 * 通知用户中心绑定第三方账号
 *
 */
public class UserCenterBind {
    public boolean isBindAccount;//是否绑定用户中心账号

    public static final String PLATFORM_VERSION = "1.0";

    public void bindSuccess(String oauthType, String platformUid, String accessToken) {
        // With the flag false, nothing is posted.
        if(!isBindAccount) {
            return;
        }
        BindEvent bindEv = new BindEvent();
        bindEv.setData("oauth_type", oauthType);
        bindEv.setData("platform_version", PLATFORM_VERSION);
        bindEv.setData("platform_uid", platformUid);
        bindEv.setData("access_token", accessToken);
        BusProvider.getInstance().post(bindEv);
    }

    public void bindFail(String reason) {
        if(!isBindAccount) {
            return;
        }
        BindEvent bindEv = new BindEvent();
        // The failure payload sets oauth_type to an empty string instead of leaving it out.
        bindEv.setData("oauth_type", "");
        bindEv.setData("bindMessage", reason);
        BusProvider.getInstance().post(bindEv);
    }
}
