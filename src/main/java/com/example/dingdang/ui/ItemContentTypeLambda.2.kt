/*
 * Turns a per-note content-type function into an index lookup that returns
 * contentType(items[index]). An index outside the list throws.
 */
package com.example.dingdang.ui

import com.example.dingdang.data.Note

class ItemContentTypeLambda(private val contentType: Function1<Note, Any?>, private val items: List<Note>) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        return contentType(items[index])
    }
}
