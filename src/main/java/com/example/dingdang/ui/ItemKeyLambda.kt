/*
 * Maps an index to an item key by applying key to list[index]. An index outside the list throws.
 */
package com.example.dingdang.ui

/** 按索引取出列表项并计算其 key。 */
internal class ItemKeyLambda(private val key: (Any?) -> Any, private val list: List<*>) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(list[index])
}
