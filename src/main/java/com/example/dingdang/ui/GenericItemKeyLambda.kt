/*
 * Generic form of the same adapter: it maps an index to key(items[index]) for any element type.
 */
package com.example.dingdang.ui

class GenericItemKeyLambda<T>(private val key: Function1<T, Any?>, private val items: List<T>) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        return key(items[index])
    }
}
