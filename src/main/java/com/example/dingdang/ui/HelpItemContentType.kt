/*
 * Because every index returns null, all help items fall into one content type for lazy-list slot
 * reuse.
 */
package com.example.dingdang.ui

internal class HelpItemContentType(
    private val items: List<HelpItem>
) : (Int) -> Any? {
    // All items share one content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
