/*
 * Content-type function for memo results that returns null for any item.
 */
package com.example.dingdang.ui

object SearchMemoNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
