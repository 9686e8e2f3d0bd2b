/*
 * Runs the game's Login button against a local OpenSDK server and counts open_start trace events
 * to see how often the plug-in started OpenSDK. A start refused by the server ends in loginFail
 * and is tried again on the next press. Once one succeeds, a later login opens the login page
 * without another start.
 */
package com.fenmetix.supersdk.plugin

import com.fenmetix.example.ExampleGameActivity
import com.fenmetix.example.Player
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.awaitMain
import com.fenmetix.libopensdk.metaData
import com.fenmetix.libopensdk.resetDatabase
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.OpenSDKServer

/**
 * The plug-in starts OpenSDK once, on the first login that succeeds in starting it.
 */
@RunWith(RobolectricTestRunner::class)
class AndOpenSDKV3LoginTest {
    /**
     * A new server for each test, since JUnit builds a new instance per test method; tearDown
     * stops it and clears the database.
     */
    private val server = OpenSDKServer(0).apply { start() }

    @After
    fun tearDown() {
        server.stop()
        resetDatabase()
    }

    /**
     * Each trace event is JSON whose data object carries the event name and the super_id checked
     * below.
     */
    private fun openStarts() = server.traceEvents().map { JSONObject(it).getJSONObject("data") }.filter { it.getString("event") == "open_start" }

    private fun starts() = openStarts().size

    @Test
    fun loginStartsOpenSDKUntilItSucceedsThenLogsInAndVerifies() {
        // Both addresses go into the manifest meta-data before Player() builds the game, so the
        // game sees them from its start.
        metaData(RuntimeEnvironment.getApplication()).putString("OPENSDK_BASEURL", server.baseUrl())
        metaData(RuntimeEnvironment.getApplication()).putString("SSDK_SURL", server.baseUrl() + "app/")
        val player = Player()
        val status = { player.game.status.text.toString() }

        server.initFailMessage = "app is disabled"
        player.press("Login")
        player.play { status().startsWith("SuperSDK: loginFail") }
        assertTrue(status(), status().contains("app is disabled"))

        server.initFailMessage = null
        player.press("Login")
        // the loading dialog while OpenSDK starts
        assertTrue(player.screen(), player.screen().endsWith("| dialog:"))
        player.play { status().startsWith("SuperSDK: loginSuccess") }
        // Waits for the stored user, which may arrive after the status line.
        awaitMain { storedUsers().isNotEmpty() }
        assertTrue(status(), status().contains("openId=${storedUsers().single().openId}"))
        assertTrue(status(), status().contains("oauth_type=Guest"))
        // Two starts: the one the server refused and the one that worked.
        assertEquals(2, starts())
        assertTrue(openStarts().all { it.getString("super_id") == ExampleGameActivity.SUPER_APP_ID })

        player.press("Login")
        player.play { player.top is MainLoginActivity }
        assertEquals(2, starts())
    }

    private fun storedUsers() = runBlocking { OpenSDK.userRepository.queryAll() }
}
