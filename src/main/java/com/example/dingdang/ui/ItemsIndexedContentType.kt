/*
 * Index-to-content-type lambda that always returns null, so every item shares one type.
 */
package com.example.dingdang.ui

class ItemsIndexedContentType(private val items: List<Int>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        items[it]
        return null
    }
}
