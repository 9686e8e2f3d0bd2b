/*
 * Checks two Firebase plug-ins through the host bus, with Robolectric shadows in place of Firebase
 * Analytics and Messaging. The shadows append each call they get to the shared calls list. The
 * test posts plug-in events in order and compares the whole list once at the end. That pins both
 * what reaches Firebase and its order: a submit before the start event, and an empty unsubscribe,
 * must add no entry.
 */
package com.fenmetix.supersdk

import android.os.Bundle
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.supersdk.plugin.AndFirebaseMessage
import com.fenmetix.supersdk.plugin.AndFirebaseTrack
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Firebase's services are not here: these record what the plug-ins hand them. */
@Implements(FirebaseAnalytics::class)
class RecordingAnalytics {
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        // Keys are sorted so the entry does not depend on Bundle order; params holding level=2
        // give "level_up {level=2}", and null params give "level_up null".
        FirebaseTest.calls += "$name ${params?.keySet()?.sorted()?.associateWith { params.getString(it) }}"
    }
}

@Implements(FirebaseMessaging::class)
class RecordingMessaging {
    @Implementation
    fun subscribeToTopic(topic: String): Task<Void> = Tasks.forResult<Void>(null).also { FirebaseTest.calls += "+$topic" }

    @Implementation
    fun unsubscribeFromTopic(topic: String): Task<Void> = Tasks.forResult<Void>(null).also { FirebaseTest.calls += "-$topic" }
}

/**
 * Shadows only replace methods of instrumented classes, hence the two Firebase packages listed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAnalytics::class, RecordingMessaging::class],
    instrumentedPackages = ["com.google.firebase.analytics", "com.google.firebase.messaging"])
class FirebaseTest {
    companion object {
        val calls = mutableListOf<String>()
    }

    private fun post(type: String, params: Map<String, String>) =
        BusProvider.getInstance().post(PluginEvent(RuntimeEnvironment.getApplication(), type, params))

    @Test
    fun analyticsLogsOnceStartedAndTopicsAreSubscribedOnceEach() {
        // Starts the default Firebase app before the plug-ins are built, as the provider does in a
        // real app.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        AndFirebaseTrack()
        AndFirebaseMessage()
        post("TrackPluginSubmit", mapOf("event_key" to "level_up", "level" to "1"))
        post("TrackPluginStart", mapOf())
        post("TrackPluginSubmit", mapOf("event_key" to "level_up", "level" to "2"))
        post("FirebaseTopicSubscribe", mapOf("topicName" to "news,events,news"))
        post("FirebaseTopicUnsubscribe", mapOf("topicName" to ""))
        post("FirebaseTopicUnsubscribe", mapOf("topicName" to "events"))
        assertEquals(listOf("level_up {level=2}", "+news", "+events", "-events"), calls)
    }
}
