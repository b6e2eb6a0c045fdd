/*
 * Generic version for any element type: it maps an index to contentType applied to that element of
 * items.
 */
package com.example.dingdang.ui

class GenericItemContentTypeLambda<T>(private val contentType: Function1<T, Any?>, private val items: List<T>) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        return contentType(items[index])
    }
}
