/*
 * Request event that is assembled with the Builder's chained setters and posted on the shared bus
 * by broadcast(). The constructor is private, and Builder is its only caller here.
 */
package com.fenmetix.libopensdk.event

import android.content.Context
import com.fenmetix.libopensdk.architecture.ui.BaseView
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.constant.ApiType

class ApiEvent private constructor(
    val apiId: ApiType?,
    val context: Context?,
    val bridge: BaseView?,
    val strMap: Map<String, String>,
    val objMap: Map<String, Any>?
) {
    data class Builder(
        var apiId: ApiType? = null,
        var context: Context? = null,
        var bridge: BaseView? = null,
        var strMap: MutableMap<String, String> = mutableMapOf(),
        var objMap: MutableMap<String, Any> = mutableMapOf()
    ) {
        fun apiId(apiId: ApiType) = apply { this.apiId = apiId }
        fun context(context: Context) = apply { this.context = context }
        fun bridge(bridge: BaseView?) = apply { this.bridge = bridge }

        // String
        fun withStr(key: String, value: String) = apply { strMap.put(key, value) }
        /**
         * putAll overwrites any key already set by withStr, so the latest call wins.
         */
        fun withStrMap(map: Map<String, String>) = apply { strMap.putAll(map) }

        // Object
        fun withAny(key: String, value: Any) = apply { objMap.put(key, value) }
        fun withAnyMap(map: Map<String, Any>) = apply { objMap.putAll(map) }

        fun broadcast() {
            // Passes the builder's own mutable maps, not copies, so editing the builder afterwards
            // also changes the posted event. apiId and context stay null if never set.
            BusProvider.getInstance().post(ApiEvent(apiId, context, bridge, strMap, objMap))
        }
    }

    fun getObj(key: String): Any? {
        // Returns null for a missing key. objMap is nullable in the type, but the builder always
        // supplies a map.
        return objMap?.get(key)
    }
}
