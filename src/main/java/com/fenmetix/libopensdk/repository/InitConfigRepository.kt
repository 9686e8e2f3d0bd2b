/*
 * Holds one parsed init configuration in a singleton and answers each getter by walking its nested
 * optional sections, so a missing level at any depth yields null, or false for the super-login
 * flag. setInitConfig stores the config and then, using the activity, turns each listed sign-in
 * type and pay platform name into display info that it saves to SignInRepository and
 * PayTypeInfoRepository. A name is saved only when isRelyOn reports it enabled and it matches one
 * of the known cases. Getters read whatever config was set last, so calls made before
 * setInitConfig return null or false.
 */
package com.fenmetix.libopensdk.repository

import android.app.Activity
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.PayTypeInfo
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.util.AndroidUtil

object InitConfigRepository {

    /**
     * Replaced, not merged, on every setInitConfig call; passing null clears it.
     */
    private var initConfig: InitConfig? = null

    /**
     * 赋值
     */
    fun setInitConfig(activity: Activity, initConfig: InitConfig?) {
        // The field is assigned before parsing, so getters see the new config even if parsing
        // saves nothing; a null config saves no new entries, and this method removes none saved
        // earlier.
        this.initConfig = initConfig
        parseSignIn(activity, initConfig)
    }

    /**
     * 获取是否要显示合同
     */
    fun getContractConfig(): ContractConfig? {
        return initConfig?.initMap?.contractConfig
    }

    /**
     * Reads the section InitMap maps from usercenter_client_switch.
     */
    fun getUserCenterConfig(): UserCenterConfig? {
        return initConfig?.initMap?.userCenter
    }

    /**
     * Reads the section InitMap maps from usercenter_config_client.
     */
    fun getUserCenterSwitch(): UserCenterSwitch? {
        return initConfig?.initMap?.userCenterSwitch
    }

    fun getCountryList(): List<Country>? {
        return initConfig?.country
    }

    fun getCountryByIndex(index: Int): Country? {
        // Null only when the config or its country list is missing; an index outside the list
        // throws, e.g. index 3 with the three-country list in getJson's data.
        return initConfig?.country?.get(index)
    }

    fun getMyCardConfig(): MyCardConfig? {
        return initConfig?.initMap?.payConfig?.myCardConfig
    }

    /**
     * 是否走超级登陆模式
     */
    fun getSuperLoginMode(): Boolean {
        // String toBoolean gives true only for text equal to "true" ignoring case, so "True" is
        // true, "1" or "yes" is false, and any missing level in the chain gives false.
        return initConfig?.initMap?.signInConfig?.superLoginMode.toBoolean()
    }

    /**
     * 是否支持游客模式自动登陆
     */
    fun isFirstLoginAutoGuest(): String? {
        // Unlike getSuperLoginMode, returns the raw text unparsed, so the caller must decide what
        // counts as true.
        return initConfig?.initMap?.signInConfig?.firstLoginAutoGuest
    }

    /**
     * 解析开关
     */
    private fun parseSignIn(activity: Activity, initConfig: InitConfig?) {
        // 登录
        initConfig?.initMap?.signInConfig?.types?.forEach {
            // Types that are disabled or unknown return null and are skipped; the rest are saved
            // in the order the config lists them.
            getSignInInfo(activity, it)?.let {
                SignInRepository.save(it)
            }
        }
        // 支付
        initConfig?.initMap?.payConfig?.platform?.forEach {
            // Same filtering as sign-in: only enabled, recognised platforms reach
            // PayTypeInfoRepository.
            getPayTypeInfo(activity, it)?.let {
                PayTypeInfoRepository.save(it)
            }
        }
    }

    private fun getSignInInfo(activity: Activity, type: String): SignInInfo? {
        // The enable check runs before the name match, so even a known type such as "Guest" is
        // dropped unless its own flag is on.
        if (!isRelyOn(activity, type)) {
            return null
        }
        return when (type) {

            "Guest" -> {
                // Guest and Google pass four explicit false flags and a black text colour; the
                // other types rely on SignInInfo's defaults for those parameters.
                SignInInfo(
                    UIPageType.GUEST,
                    type,
                    R.string.opensdk_sign_in_guest,
                    R.drawable.opensdk_sign_in_guest,
                    R.drawable.opensdk_sign_in_guest,
                    R.drawable.opensdk_other_back_grey,
                    false,
                    false,
                    false,
                    false,
                    R.color.opensdk_text_black
                )
            }

            "EmailCode" -> {
                return SignInInfo(
                    UIPageType.EMAIL_CODE,
                    type,
                    R.string.opensdk_sign_in_email_code,
                    R.drawable.opensdk_sign_in_email,
                    R.drawable.opensdk_quick_login_email,
                    R.drawable.opensdk_other_back_yellow
                )
            }

            "Dynamic" -> {
                // The config name "Dynamic" maps to the MOBILE_CODE page, not to a page with a
                // matching name.
                return SignInInfo(
                    UIPageType.MOBILE_CODE,
                    type,
                    R.string.opensdk_sign_in_mobile_code,
                    R.drawable.opensdk_sign_in_mobile_code,
                    R.drawable.opensdk_quick_login_mobile,
                    R.drawable.opensdk_other_back_red
                )
            }

            "Facebook" -> {
                return SignInInfo(
                    UIPageType.FACEBOOK,
                    type,
                    R.string.opensdk_sign_in_facebook,
                    R.drawable.opensdk_sign_in_facebook,
                    R.drawable.opensdk_quick_login_facebook,
                    R.drawable.opensdk_other_back_blue
                )
            }

            "Twitter" -> {
                return SignInInfo(
                    UIPageType.TWITTER,
                    type,
                    R.string.opensdk_sign_in_twitter,
                    R.drawable.opensdk_sign_in_twitter,
                    R.drawable.opensdk_quick_login_twitter,
                    R.drawable.opensdk_other_back_cyan
                )
            }

            "Google" -> {
                return SignInInfo(
                    UIPageType.GOOGLE,
                    type,
                    R.string.opensdk_sign_in_google,
                    R.drawable.opensdk_sign_in_google,
                    R.drawable.opensdk_quick_login_google,
                    R.drawable.opensdk_other_back_grey,
                    false,
                    false,
                    false,
                    false,
                    R.color.opensdk_text_black
                )
            }

            "PlayGames" -> {
                return SignInInfo(
                    UIPageType.PLAY_GAMES,
                    type,
                    R.string.opensdk_sign_in_play_games,
                    R.drawable.opensdk_sign_in_play_games,
                    R.drawable.opensdk_quick_login_play_games,
                    R.drawable.opensdk_other_back_light_green
                )
            }

            "Line" -> {
                return SignInInfo(
                    UIPageType.LINE,
                    type,
                    R.string.opensdk_sign_in_line,
                    R.drawable.opensdk_sign_in_line,
                    R.drawable.opensdk_quick_login_line,
                    R.drawable.opensdk_other_back_green
                )
            }

            "VK" -> {
                return SignInInfo(
                    UIPageType.VK,
                    type,
                    R.string.opensdk_sign_in_VK,
                    R.drawable.opensdk_sign_in_vk,
                    R.drawable.opensdk_quick_login_vk,
                    R.drawable.opensdk_other_back_vk
                )
            }

            else -> {
                // Names with no case here, such as "Account", "AppleLogin" or "GameCenter" in
                // getJson's data, end up as null.
                return null
            }

        }
    }

    private fun getPayTypeInfo(activity: Activity, type: String): PayTypeInfo? {
        if (!isRelyOn(activity, type)) {
            return null
        }
        // Only these four names are recognised; of the platforms in getJson's data, "WeChat",
        // "Alipay" and "UnionPay" fall through to null.
        return when (type) {

            "GooglePlay" -> {
                PayTypeInfo(
                    ApiType.GOOGLE_PAY,
                    R.string.opensdk_pay_google_play,
                    R.drawable.opensdk_pay_google
                )
            }

            "MyCard" -> {
                PayTypeInfo(
                    ApiType.MY_CARD,
                    R.string.opensdk_pay_mycard,
                    R.drawable.opensdk_pay_mycard
                )
            }

            "PayPal" -> {
                PayTypeInfo(
                    ApiType.PAY_PAL,
                    R.string.opensdk_pay_pay_pal,
                    R.drawable.opensdk_pay_paypal
                )
            }

            "Xsolla" -> {
                PayTypeInfo(
                    ApiType.XSOLLA,
                    R.string.opensdk_pay_xsolla,
                    R.drawable.opensdk_pay_xsolla
                )
            }

            else -> {
                null
            }

        }
    }

    /**
     * The flag is looked up under the type name itself, so "Google" (sign-in) and "GooglePlay"
     * (pay) are separate keys; any exception from the lookup counts as disabled.
     */
    private fun isRelyOn(activity: Activity, type: String): Boolean {
        return try {
            AndroidUtil.getAppMetaData(activity, type).toBoolean()
        } catch (e: Exception) {
            false
        }
    }

}
