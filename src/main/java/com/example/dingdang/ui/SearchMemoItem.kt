/*
 * Renders one memo search result for a lazy list, picking the entry at the given index.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.dingdang.data.Memo

/** 备忘搜索结果卡片 */
class SearchMemoItem(
    private val items: List<Memo>,
    private val keywords: List<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            val r = items[index]
            // The memo text is the card title, and its date is the only subtitle.
            ResultCard("📌", r.text, AppColors.cnDate(r.date), keywords)
        }
    }
}
