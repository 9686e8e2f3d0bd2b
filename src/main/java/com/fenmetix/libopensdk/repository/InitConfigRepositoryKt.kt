/*
 * Keeps a fixed init response as a raw string constant, returns it from getJson, and has main
 * print what InitHandler().handle returns for it, so the parsing can be run from a plain JVM entry
 * point.
 */
package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.api.InitHandler

/**
 * Of the init_map sections, InitMap declares only usercenter_client_switch,
 * usercenter_config_client, android_auth_type, android_pay_platform and show_contract; the ios_*
 * and other switch sections have no matching property there. The spaces around the outer braces
 * are ordinary JSON whitespace. The top-level country array supplies the Country entries that
 * getCountryList and getCountryByIndex return. The android_auth_type and android_pay_platform
 * lists include names that InitConfigRepository does not recognise, so those entries are dropped
 * when the config is parsed.
 */
private const val json = """  {
    "country":[
        {
            "name":"中国",
            "code":"CN",
            "number":"+86"
        },
        {
            "name":"台湾",
            "code":"TW",
            "number":"+886"
        },
        {
            "name":"にほんこく",
            "code":"JP",
            "number":"+81"
        }
    ],
    "init_map":{
        "bindmobile_server_switch":{
            "switch":"false"
        },
        "usercenter_config_client":{
            "items1":[
                "customerService",
                "userPrivacy",
                "manageAccount"
            ],
            "items2":[
                "deleteApply"
            ],
            "switch":"true",
            "showBalance":false
        },
        "usercenter_client_switch":{
            "center_url":"http://203.0.113.10",
            "bind_url":"",
            "switch":"true"
        },
        "android_register_type":{
            "register_type":[
                "Account",
                "Mobile"
            ],
            "switch":"true"
        },
        "realname_client_switch":{
            "realname_url":"http://testssdk.vendor.example/opensdk-router/open/user/realname",
            "switch":"true"
        },
        "ios_pay_platform":{
            "platform":[
                "ApplePay",
                "Alipay",
                "UnionPay"
            ],
            "my_pay_info":{
                "platform":"AiBeiPay",
                "url":"https://web.iapppay.com/pay/gateway"
            },
            "switch":"true"
        },
        "verification_client_code":{
            "switch":"false",
            "picture_url":"http://testssdk.vendor.example:8092/slider-code/open/"
        },
        "code_affect_auth":{
            "affect":"auth",
            "switch":"false"
        },
        "android_pay_platform":{
            "platform":[
                "WeChat",
                "Alipay",
                "UnionPay",
                "GooglePlay",
                "MyCard",
                "PayPal"
            ],
            "switch":"true"
        },
        "ios_ui":{
            "style":"1"
        },
        "show_contract":{
            "switch":"true",
            "contract_url":"https://sgopensdk.vendor.example/#/v2/useragreement?from=client",
            "privacy_url":"https://sgopensdk.vendor.example/#/v2/userprivacy?from=client"
        },
        "android_auth_type":{
            "auth_type":[
                "Facebook",
                "Google",
                "PlayGames",
                "AppleLogin",
                "GameCenter",
                "Twitter",
                "Account",
                "Line",
                "EmailCode",
                "Guest",
                "VK"
            ],
            "switch":"true",
            "superLoginMode":"true",
            "firstLoginAutoGuest":"true"
        },
        "pay_realname_switch":{
            "switch":"false"
        },
        "onekey_server_switch":{
            "switch":"true",
            "rote":25
        },
        "force_bindmobile_server_switch":{
            "switch":"false"
        }
    },
    "time":1665653831495,
    "status":"ok"
}  """


/**
 * Returns the same constant on every call; nothing is read from the network or from disk.
 */
fun getJson(): String {
    return json
}

/**
 * args is ignored; println shows the result's string form.
 */
fun main(args: Array<String>) {
    println(InitHandler().handle(json))
}
