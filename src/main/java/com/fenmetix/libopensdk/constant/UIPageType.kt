package com.fenmetix.libopensdk.constant

/**
 * The SDK's pages. actionName is the type name of the init config and the oauth_type sent to the
 * server; actionCode doubles as a request code, so the codes stay distinct and 16-bit.
 */
enum class UIPageType(@JvmField val actionCode: Int, val actionName: String) {
    USER_CENTER(3001, "UserCenter"),
    QUICK(3002, "Quick"),
    GUEST(3003, "Guest"),
    EMAIL_CODE(3004, "EmailCode"),
    MOBILE_CODE(3005, "Dynamic"),
    ALL(3006, "All"),
    BIND_EMAIL(3007, "BindEmail"),
    BIND_MOBILE(3008, "BindMobile"),
    FACEBOOK(3009, "Facebook"),
    TWITTER(3010, "Twitter"),
    GOOGLE(3011, "Google"),
    PLAY_GAMES(3012, "PlayGames"),
    LINE(3013, "Line"),
    VK(3014, "VK"),
    GAME_CONTRACT(3015, "GameContract"),
    GAME_PRIVACY(3016, "GamePrivacy");

    companion object {
        @JvmStatic
        fun getPageTypeByCode(code: Int): UIPageType? = values().firstOrNull { it.actionCode == code }

        /**
         * An unknown name gives ALL.
         */
        @JvmStatic
        fun getPageTypeByName(name: String): UIPageType = values().firstOrNull { it.actionName == name } ?: ALL
    }
}
