/*
 * Carries a pair of key-value maps, one of strings and one of arbitrary objects, as a single
 * event. Builder fills both maps through chainable calls, then broadcast wraps them in a Signal
 * and posts it through BusProvider's instance.
 */
package com.fenmetix.libopensdk.event

import com.fenmetix.libopensdk.bus.BusProvider

open class Signal(
  val strMap: Map<String, String>,
  val objMap: Map<String, Any>
) {
  data class Builder(
    var strMap: MutableMap<String, String> = mutableMapOf(),
    var objMap: MutableMap<String, Any> = mutableMapOf()
  ) {
    /**
     * A repeated key overwrites the earlier value, and each with method returns the same builder
     * so calls chain.
     */
    fun withStr(key: String, value: String): Builder {
      strMap[key] = value
      return this
    }

    fun withStrMap(map: Map<String, String>): Builder {
      strMap.putAll(map)
      return this
    }

    fun withAny(key: String, value: Any): Builder {
      objMap[key] = value
      return this
    }

    fun withAnyMap(map: Map<String, Any>): Builder {
      objMap.putAll(map)
      return this
    }

    fun broadcast() {
      BusProvider.getInstance().post(Signal(strMap, objMap))
    }
  }
}
