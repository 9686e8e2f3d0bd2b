package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.model.PayTypeInfo

/**
 * The registered pay types, one per type, in the order the init answer lists them.
 */
object PayTypeInfoRepository {
    private val types = LinkedHashMap<ApiType, PayTypeInfo>()

    fun save(info: PayTypeInfo) {
        types[info.apiId] = info
    }

    fun findAll(): List<PayTypeInfo> = types.values.toList()
}
