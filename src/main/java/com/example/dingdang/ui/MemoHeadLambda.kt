/*
 * Renders the heading row for the memo group of search results. It hands ResultGroupHead the memo
 * marker, label and accent color with matchedMemo.size as the count, fixed at construction.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.example.dingdang.data.Memo

internal class MemoHeadLambda(private val matchedMemo: List<Memo>) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Nothing to redraw when the inputs are unchanged
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            ResultGroupHead("★", "备忘", matchedMemo.size, AppColors.MemoAccent)
        }
    }
}
