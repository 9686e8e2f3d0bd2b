/*
 * Room type converters that store a UIPageType as its actionCode integer and turn the integer back
 * through getPageTypeByCode; null passes through both ways.
 */
package com.fenmetix.libopensdk.repository

import androidx.room.TypeConverter
import com.fenmetix.libopensdk.constant.UIPageType

class Converters {

    @TypeConverter
    fun fromIntToUIPage(value: Int?): UIPageType? {
        return if (value != null) UIPageType.getPageTypeByCode(value) else null
    }

    @TypeConverter
    fun uiPageToInt(pageType: UIPageType?): Int? {
        return pageType?.actionCode
    }

}
