/*
 * Gives every search list item a null content type, so all items share one.
 */
package com.example.dingdang.ui

object SearchNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
