/*
 * Adapts an (index, item) key function into an index-only lambda for lazy lists.
 */
package com.example.dingdang.ui

class ItemsIndexedKey(
    private val key: (Int, Int) -> Any,
    private val items: List<Int>
) : (Int) -> Any {
    override fun invoke(it: Int): Any = key(it, items[it])
}
