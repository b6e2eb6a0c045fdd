/*
 * Maps an index to a content type by applying contentType to list[index]. An index outside the
 * list throws.
 */
package com.example.dingdang.ui

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val list: List<*>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType(list[index])
    }
}
