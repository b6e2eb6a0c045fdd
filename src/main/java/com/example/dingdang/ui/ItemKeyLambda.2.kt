/*
 * Turns a per-note key function into an index-based one by looking up items[index]. An index
 * outside the list throws.
 */
package com.example.dingdang.ui

import com.example.dingdang.data.Note

class ItemKeyLambda(private val key: Function1<Note, Any?>, private val items: List<Note>) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        return key(items[index])
    }
}
