/*
 * Key function that returns null for every item, whatever its type.
 */
package com.example.dingdang.ui

object NullItemKeyLambda : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
