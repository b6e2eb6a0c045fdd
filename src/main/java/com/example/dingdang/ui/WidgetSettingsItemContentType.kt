/*
 * Turns a settings list index into the content type of that item.
 */
package com.example.dingdang.ui

class WidgetSettingsItemContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
