/*
 * Turns a list index into the key of the item at that index.
 */
package com.example.dingdang.ui

class SearchItemKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
