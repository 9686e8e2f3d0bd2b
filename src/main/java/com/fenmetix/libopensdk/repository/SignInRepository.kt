package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.SignInInfo

/**
 * The registered sign-in types, one per page, in the order the init answer lists them.
 */
object SignInRepository {
    private val types = LinkedHashMap<UIPageType, SignInInfo>()

    fun save(info: SignInInfo) {
        types[info.pageId] = info
    }

    fun findAll(): List<SignInInfo> = types.values.toList()

    fun findAllKeys(): Collection<UIPageType> = types.keys.toList()

    fun findById(pageId: UIPageType?): SignInInfo? = types[pageId]
}
