/*
 * Checks which handlers the bus calls, from registering one listener twice to posting after
 * unregistering.
 */
package com.fenmetix.libopensdk.bus

import com.fenmetix.libopensdk.event.ResumeEvent
import org.junit.Assert.assertEquals
import org.junit.Test

class BusProviderTest {
    open class Base {
        val got = mutableListOf<Any>()

        @Subscribe
        fun onAny(event: CharSequence) {
            got.add(event)
        }
    }

    class Listener : Base() {
        @Subscribe
        fun onResume(event: ResumeEvent) {
            got.add(event)
        }

        fun notSubscribed(event: String) {
            got.add("wrong: $event")
        }
    }

    @Test
    fun postReachesTheHandlersOfTheEventsTypeUntilUnregistered() {
        val bus = BusProvider.getInstance()
        val listener = Listener()
        bus.register(listener)
        // A second register must not double delivery, or got would hold each event twice.
        bus.register(listener)
        val resume = ResumeEvent()
        bus.post(resume)
        bus.post("text")
        bus.post(42)
        bus.unregister(listener)
        bus.post("after")
        // The String reaches the inherited CharSequence handler but not the unannotated method,
        // the Int matches no handler, and the post after unregister goes nowhere.
        assertEquals(listOf(resume, "text"), listener.got)
    }
}
