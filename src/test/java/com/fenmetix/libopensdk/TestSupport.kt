package com.fenmetix.libopensdk

import android.os.Looper
import com.fenmetix.libopensdk.repository.UserRoomDatabase
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until done() holds: HTTP answers and Room work arrive from other threads.
 */
fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * Room's singleton outlives a test's Application.
 */
fun resetDatabase() {
    UserRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}
