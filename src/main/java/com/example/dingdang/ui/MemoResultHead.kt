/*
 * Renders the heading row for the memo group of search results. It hands ResultGroupHead the memo
 * marker, label and accent color with matchedMemo.size as the count, fixed at construction.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.dingdang.data.Memo

internal class MemoResultHead(private val matchedMemo: List<Memo>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ResultGroupHead("★", "备忘", matchedMemo.size, AppColors.MemoAccent)
    }
}
