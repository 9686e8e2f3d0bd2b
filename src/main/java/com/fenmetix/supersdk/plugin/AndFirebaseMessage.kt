/*
 * Handles SDK bus events to set up Firebase Cloud Messaging. When the instance is built on the
 * main thread, it registers itself with the bus. A CreateEvent then fetches the registration token
 * and passes it to UserSDKCallback.extendSDK wrapped in FirebaseInfo. PluginEvents of the
 * subscribe or unsubscribe type carry a comma-separated topic list, and each topic in it is
 * applied one by one. An instance built on any other thread never registers here, so none of its
 * handlers are wired up.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.os.Looper
import android.text.TextUtils
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.fenmetix.libsupersdk.asdk.UserSDKCallback
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.FirebaseInfo

/**
 * Firebase生命周期管理类
 */
class AndFirebaseMessage {
    companion object {
        // 订阅主题
        const val SUBSCRIBE_TOPIC = "FirebaseTopicSubscribe"

        // 取消订阅主题
        const val UNSUBSCRIBE_TOPIC = "FirebaseTopicUnsubscribe"

        // 订阅/取消订阅主题名称
        const val TOPIC_NAME = "topicName"
    }


    private var mActivity: Activity? = null

    init {
        // 订阅事件
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d("Firebase通知已经开启")
            BusProvider.getInstance().register(this)
        }
    }

    /**
     * 生命周期 onCreate
     */
    @Subscribe
    fun onCreate(event: CreateEvent) {
        // The event context must be an Activity; any other Context makes this cast throw.
        mActivity = event.context as Activity
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                // A failed token fetch is just dropped: nothing is reported and no retry happens
                // here.
                return@addOnCompleteListener
            }
            // Get new FCM registration token
            val token = task.result
            LogUtil.d("FireBase Token:  $token")
            // 游戏服上报
            UserSDKCallback.getInstance().extendSDK(FirebaseInfo(token))
        }
    }

    /**
     * 订阅主题
     */
    @Subscribe
    fun subscribeTopic(event: PluginEvent) {
        // Every PluginEvent reaches both topic handlers, so each one checks for its own type.
        if (event.type == SUBSCRIBE_TOPIC) {
            val topics = event.getParams(TOPIC_NAME)

            // 是否为空
            if (TextUtils.isEmpty(topics)) {
                LogUtil.d("Firebase订阅主题参数为空")
                return
            }

            // Duplicates collapse into one entry, so "news,sale,news" gives two subscribe calls,
            // one for news and one for sale. Entries are not trimmed, so a space after a comma
            // stays part of the topic name.
            val topicNames = topics.split(",").toSet()
            for (topic in topicNames) {
                Firebase.messaging.subscribeToTopic(topic).addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        LogUtil.d("Firebase订阅主题成功: $topic")
                    } else {
                        LogUtil.d("Firebase订阅主题失败: $topic")
                    }
                }
            }
        }
    }


    /**
     * 取消订阅主题
     */
    @Subscribe
    fun unsubscribeTopic(event: PluginEvent) {
        if (event.type == UNSUBSCRIBE_TOPIC) {
            val topics = event.getParams(TOPIC_NAME)

            // 是否为空
            if (TextUtils.isEmpty(topics)) {
                LogUtil.d("Firebase退订主题参数为空")
                return
            }

            val topicNames = topics.split(",").toSet()
            for (topic in topicNames) {
                // The unsubscribe result is not observed, and the log below is written as soon as
                // the request is issued.
                Firebase.messaging.unsubscribeFromTopic(topic)
                LogUtil.d("Firebase退订主题: $topic")
            }
        }
    }
}
