/*
 * Receives Firebase Cloud Messaging callbacks and shows each incoming message as a system
 * notification built from its notification title and body. New tokens are only logged. On Android
 * 8.0 and later, the notification is tied to a high-importance channel, which is created before
 * posting.
 */
package com.fenmetix.supersdk.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.andFirebaseMessage.R

/**
 * 自定义的Firebase服务类
 */
class MyFirebaseMessing : FirebaseMessagingService() {
    companion object {

        // 通知id
        const val NOTIFICATION_ID = 110

        // 通知渠道id
        const val CHANNEL_ID = "YUN_CHANG"

        // 通知渠道名称
        const val CHANNEL_NAME = "YUN_CHANG_NOTIFICATION"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // notification
        val title = remoteMessage.notification?.title
        // Both values are null when the message has no notification payload, and a notification is
        // still posted, with no title or text.
        val content = remoteMessage.notification?.body
        LogUtil.d("Firebase title: $title content: $content")
        // 设置通知
        setNotification(title, content)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogUtil.d("FireBase New Token:  $token")
    }


    /**
     * 设置系统通知
     */
    private fun setNotification(title: String?, content: String?) {
        val builder: Notification.Builder = Notification.Builder(this)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(null)
            .setSmallIcon(R.drawable.firebase_notification_icon)
            .setAutoCancel(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID)
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel =
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            // Creating a channel whose id already exists does not add a second one, so every
            // message reuses the same channel.
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val managerCompat = NotificationManagerCompat.from(
            this
        )
        managerCompat.notify(NOTIFICATION_ID, builder.build())
    }
}
