/*
 * Navigation requests built with a chained Builder and sent on the shared bus in two forms.
 * broadcast() posts a NavigatorEvent keyed by page type, while route() posts a FragmentEvent
 * carrying a fragment class and the string and object maps. build() returns the event without
 * posting it. The copy constructor rebuilds a builder from an existing event so it can be changed
 * and sent again.
 */
package com.fenmetix.libopensdk.event

import android.content.Context
import androidx.fragment.app.Fragment
import com.fenmetix.libopensdk.architecture.ui.BaseView
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.util.LogUtil

class NavigatorEvent private constructor(
    val pageId: UIPageType?,
    val context: Context?,
    val bridge: BaseView?,
    val strMap: Map<String, String>?,
    val objMap: Map<String, Any>?
) {
    data class Builder(
        var pageId: UIPageType? = null,
        var context: Context? = null,
        var bridge: BaseView? = null,
        var strMap: MutableMap<String, String>? = mutableMapOf(),
        var objMap: MutableMap<String, Any>? = mutableMapOf(),
        var fragmentClass: Class<out Fragment?>? = null
    ) {
        /**
         * Maps are copied with toMutableMap, so edits to the new builder leave the source event
         * untouched. fragmentClass is not stored in events and starts as null.
         */
        constructor(event: NavigatorEvent) : this(
            pageId = event.pageId,
            context = event.context,
            bridge = event.bridge,
            strMap = event.strMap?.toMutableMap(),
            objMap = event.objMap?.toMutableMap()
        )

        fun pageId(pageId: UIPageType?) = apply { this.pageId = pageId }
        fun context(context: Context?) = apply { this.context = context }
        fun bridge(bridge: BaseView?) = apply { this.bridge = bridge }

        //String
        fun withStr(key: String, value: String) = apply { strMap?.put(key, value) }
        /**
         * A null argument is ignored. If strMap itself was set to null, withStr and withStrMap do
         * nothing.
         */
        fun withStrMap(map: Map<String, String>?) = apply { map?.also { strMap?.putAll(it) } }

        //Any
        fun withAny(key: String, value: Any) = apply { objMap?.put(key, value) }
        fun withAnyMap(map: Map<String, Any>?) = apply { map?.also { objMap?.putAll(it) } }

        fun fragment(fragmentClass: Class<out Fragment?>?) = apply { this.fragmentClass = fragmentClass }

        fun build(): NavigatorEvent {
            // The built event shares the builder's maps by reference rather than copying them.
            return NavigatorEvent(pageId, context, bridge, strMap, objMap)
        }

        fun broadcast() {
            LogUtil.d("broadcast: $pageId: $strMap")
            BusProvider.getInstance().post(NavigatorEvent( pageId, context, bridge, strMap, objMap ))
        }

        /**
         * pageId, context and bridge are dropped here. fragmentClass is null unless fragment() was
         * called.
         */
        fun route() {
            val fragmentEvent = FragmentEvent().apply {
                this.fragmentClass = this@Builder.fragmentClass
                this.data = this@Builder.strMap
                this.objData = this@Builder.objMap
            }
            BusProvider.getInstance().post(fragmentEvent)
        }
    }
}
