package com.fenmetix.libopensdk.architecture.network

import android.app.Activity
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.api.ApiHandler
import com.fenmetix.libopensdk.api.InitHandler
import com.fenmetix.libopensdk.awaitMain
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.StartConfig
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.OpenSDKServer
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val server = OpenSDKServer(0).apply { start() }
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun tearDown() = server.stop()

    private fun call(api: String, params: Map<String, Any>, handler: ApiHandler): Any? {
        var result: Any? = null
        ApiClient().doGet(api, params, object : ConnectApi.Callback<Any> {
            override fun onSuccess(t: Any) {
                result = t
            }

            override fun onFail(error: ApiError) {
                result = error
            }
        }, handler)
        awaitMain { result != null }
        return result
    }

    private fun configure(url: String) {
        var done = false
        OpenSDK.start(activity, StartConfig("10001", "example", OpenSDKServer.PUBLIC_KEY, url)) { _, _, _ -> done = true }
        awaitMain { done }
    }

    @Test
    fun theServerDecryptsTheCallersMapWithTheAppFields() {
        configure(server.baseUrl())
        call("open/sdk/init", mapOf("open_id" to "o-1", "token" to "t-1"), InitHandler())
        val params = server.lastParams("open/sdk/init")
        assertEquals(setOf("open_id", "token", "grant_app", "channel", "time"), params.keys)
        assertEquals("o-1", params["open_id"])
        assertEquals("t-1", params["token"])
        assertEquals("10001", params["grant_app"])
        assertEquals("example", params["channel"])
    }

    @Test
    fun anEmptyOrUnreadableReplyGivesTheDefaultError() {
        val replies = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        replies.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path == "/empty") ByteArray(0) else "<html>busy</html>".toByteArray()
            exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        replies.start()
        try {
            configure("http://127.0.0.1:${replies.address.port}/")
            val error = (call("empty", mapOf(), InitHandler()) as ApiError)
            assertEquals(NetError.NETWORK_ERROR, error.errorCode)
            assertEquals(NetError.NETWORK_ERROR, (call("garbage", mapOf(), InitHandler()) as ApiError).errorCode)
        } finally {
            replies.stop(0)
        }
    }
}
