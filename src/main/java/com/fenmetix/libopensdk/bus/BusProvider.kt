/*
 * A process-wide event bus. register scans a class and its superclasses for methods marked
 * @Subscribe with exactly one parameter. post calls each one whose parameter type accepts the
 * event, on the posting thread.
 */
package com.fenmetix.libopensdk.bus

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's event bus: post calls, on the posting thread, every registered @Subscribe method whose
 * parameter type accepts the event.
 */
class BusProvider private constructor() {

    private class Handler(val target: Any, val method: Method)

    /**
     * Copy-on-write, so a handler may register or unregister during a post without breaking the
     * loop.
     */
    private val handlers = CopyOnWriteArrayList<Handler>()

    fun register(target: Any) {
        /**
         * Registering the same object twice is ignored, compared by identity.
         */
        if (handlers.any { it.target === target }) return
        var type: Class<*>? = target.javaClass
        /**
         * Walking up to Object also picks up handlers declared in superclasses.
         */
        while (type != null && type != Any::class.java) {
            type.declaredMethods
                .filter { it.isAnnotationPresent(Subscribe::class.java) && it.parameterTypes.size == 1 }
                .forEach {
                    // Makes private handler methods callable.
                    it.isAccessible = true
                    handlers.add(Handler(target, it))
                }
            type = type.superclass
        }
    }

    fun unregister(target: Any) {
        handlers.removeAll { it.target === target }
    }

    fun post(event: Any) {
        // Matching by isInstance means a handler for a supertype also gets subtype events.
        // Handlers run in the order they were registered.
        handlers.filter { it.method.parameterTypes[0].isInstance(event) }.forEach {
            try {
                it.method.invoke(it.target, event)
            } catch (e: InvocationTargetException) {
                // The handler's own exception reaches the poster unwrapped, and handlers after it
                // do not run for this event.
                throw e.targetException
            }
        }
    }

    companion object {
        /**
         * Made eagerly, so there is exactly one bus per process.
         */
        private val instance = BusProvider()

        @JvmStatic
        fun getInstance(): BusProvider = instance
    }
}
