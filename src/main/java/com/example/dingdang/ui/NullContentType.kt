/*
 * Content-type function that returns null for every item, whatever it is given.
 */
package com.example.dingdang.ui

internal object NullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
