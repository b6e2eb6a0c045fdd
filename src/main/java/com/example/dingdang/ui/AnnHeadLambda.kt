/*
 * Renders the heading row for the anniversary group of search results. It passes the group's
 * marker, label, accent color and the matched list's size to ResultGroupHead, and an empty list
 * passes a count of 0.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.example.dingdang.data.Anniversary

internal class AnnHeadLambda(private val matchedAnn: List<Anniversary>) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Nothing to redraw when the inputs are unchanged
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            ResultGroupHead("◆", "纪念日", matchedAnn.size, AppColors.AnnAccent)
        }
    }
}
