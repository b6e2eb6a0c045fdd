/*
 * Turns an (index, item) key function into an index-only one by looking up items[index].
 */
package com.example.dingdang.ui

internal class HelpItemKey(
    private val key: (Int, HelpItem) -> Any,
    private val items: List<HelpItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
