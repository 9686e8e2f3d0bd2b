/*
 * Builds and sends one HTTP request per doRequest call against a base URL with fixed headers,
 * through one shared OkHttp client. A "post" request sends its params as a form; any other type
 * sends them in the query, and "delete" also switches the method. Every outcome reaches the
 * ICallback through a post to the main thread's handler, never inside doRequest itself: URL error,
 * network failure, error status or success. Builder gathers the base URL, debug flag and headers;
 * build copies them into an instance that does not change afterwards.
 */
package com.fenmetix.libopensdk.architecture.network

import android.os.Handler
import android.os.Looper
import com.fenmetix.libopensdk.util.ErrorUtil
import com.fenmetix.libopensdk.util.LogUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * HTTP on OkHttp: GET and DELETE send the params as the query, POST as a form. The callback runs on
 * the main thread.
 */
class HttpBuilder private constructor(
    private val baseUrl: String,
    private val debug: Boolean,
    private val headers: Map<String, String>
) {
    /**
     * OkHttp calls back on its own threads, so results are handed to the main thread through this
     * handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun doRequest(reqType: String, api: String, params: Map<String, Any>, callback: ICallback) {
        // Trimming gives exactly one slash at the join: a base ending in "/" and an api starting
        // with "/" still meet with a single slash. With the Builder's default empty base, the
        // result is not an absolute URL and parses to null.
        val url = (baseUrl.trimEnd('/') + "/" + api.trimStart('/')).toHttpUrlOrNull()
        if (url == null) {
            // Even this early failure is posted, so the callback never runs before doRequest
            // returns.
            mainHandler.post { callback.onFailure(ErrorUtil.urlError()) }
            return
        }
        val request = Request.Builder()
        headers.forEach { (name, value) -> request.header(name, value) }
        // The match is exact and lowercase. Any other string, including "get", builds a GET with a
        // query, which is Request.Builder's default method.
        if (reqType == "post") {
            val form = FormBody.Builder()
            // Values are sent through toString, so an Int 5 becomes "5".
            params.forEach { (key, value) -> form.add(key, value.toString()) }
            request.url(url).post(form.build())
        } else {
            val query = url.newBuilder()
            params.forEach { (key, value) -> query.addQueryParameter(key, value.toString()) }
            request.url(query.build())
            if (reqType == "delete") request.delete()
        }
        // Logs the URL before the query is added, so GET params do not appear in the log.
        if (debug) LogUtil.d("$reqType $url")
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtil.d("request failed: $e")
                // Connection failures and timeouts all map to the default error; the IOException
                // itself is not passed on.
                mainHandler.post { callback.onFailure(ErrorUtil.defaultError()) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, and with it the body, on every path.
                response.use {
                    if (it.isSuccessful) {
                        // A success with no body reaches onSuccess as an empty string.
                        val body = it.body?.string() ?: ""
                        mainHandler.post { callback.onSuccess(body) }
                    } else {
                        // An error status carries the server's ApiError; anything else is the default one.
                        val error = try {
                            // A body that cannot be read as an ApiError throws here and is turned
                            // into null.
                            ErrorUtil.parseError(it.body)
                        } catch (e: Exception) {
                            null
                        }
                        // A parsed error counts only if it has an errorMsg; otherwise the default
                        // error is sent.
                        mainHandler.post { callback.onFailure(error?.takeIf { e -> e.errorMsg != null } ?: ErrorUtil.defaultError()) }
                    }
                }
            }
        })
    }

    class Builder {
        private var baseUrl = ""
        private var debug = false
        private val headers = mutableMapOf<String, String>()

        fun baseURL(baseUrl: String) = apply { this.baseUrl = baseUrl }
        fun isDebug(debug: Boolean) = apply { this.debug = debug }
        /**
         * Setting the same header name twice keeps the last value.
         */
        fun header(name: String, value: String) = apply { headers[name] = value }
        /**
         * toMap copies the headers, so later Builder calls do not change an instance already
         * built.
         */
        fun build() = HttpBuilder(baseUrl, debug, headers.toMap())
    }

    companion object {
        /**
         * Shared by every HttpBuilder, so all requests use one connection pool and the same
         * 15-second connect and read timeouts.
         */
        private val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }
}
