package com.fenmetix.libopensdk.constant

/**
 * Codes are grouped by tens: 200x init, 201x login, 202x payment, 203x native login pages, 204x
 * binding. Callers compare the numeric code, so keep existing values unchanged.
 */
enum class ResultCode(val code: Int) {

    /**
     * 初始化成功
     */
    INIT_SUCCESS(2001),

    /**
     * 初始化失败
     */
    INIT_FAIL(2002),

    /**
     * 登录成功。游戏只有在接收到该事件后才可以显示游戏界面。
     */
    LOGIN_SUCCESS(2011),

    /**
     * 游戏内登录失败
     */
    LOGIN_FAIL(2012),

    /**
     * 用户取消游戏登录
     */
    LOGIN_CANCEL(2013),

    /**
     * 退出游戏。游戏内收到该游戏后，需要停止游戏内逻辑和显示界面，调用 OpenSDKBridge.login() 重新登录。
     */
    LOGOUT(2014),

    /**
     * 切换账号成功。游戏内收到该事件后，需要停止游戏内逻辑和显示界面，调用 OpenSDKBridge.login() 重新登录。
     */
    SWITCH_ACCOUNT(2015),

    /**
     * 静默登录。
     */
    LOGIN(2016),

    /**
     * 支付成功。在此事件中 data 字段包含 Payment 对象，如果接收到此事件，游戏内可以向服务器端请求验证支付结果。
     */
    PAY_SUCCESS(2021),

    /**
     * 支付失败
     */
    PAY_FAIL(2022),

    /**
     * 用户取消支付
     */
    PAY_CANCEL(2023),

    /**
     * 支付已完成，可在服务器端验证。注意，这里仅是在SDK端收到支付回调，为防止欺诈和漏单，我们强烈推荐您在服务器查询支付结果，如果从服务器查询到支付成功才发放道具。
     */
    PAY_WAIT_CHECK(2024),

    /**
     * 此时已经在支付流程中，无法再次发起支付
     */
    PAYING(2025),

    /**
     * 开屏界面已关闭，可以开始执行用户的登录、切换账号和登出逻辑。
     */
    NATIVE_LOGIN(2031),

    /**
     * 无需展示登录界面，同NATIVE_LOGIN，可以开始执行用户的登录、切换账号和登出逻辑。
     */
    NATIVE_LOGOUT(2032),

    /**
     * 无需展示登录界面，同NATIVE_LOGIN，可以开始执行用户的登录、切换账号和登出逻辑。
     */
    NATIVE_SWITCH_ACCOUNT(2033),

    /**
     * 账号绑定成功
     */
    NATIVE_BIND_SUCCESS(2041),

    /**
     * 账号绑定取消
     */
    NATIVE_BIND_CANCEL(2042)
}
