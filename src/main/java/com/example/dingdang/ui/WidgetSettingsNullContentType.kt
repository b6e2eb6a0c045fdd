/*
 * Content-type function for settings lists that returns null for every item.
 */
package com.example.dingdang.ui

object WidgetSettingsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
