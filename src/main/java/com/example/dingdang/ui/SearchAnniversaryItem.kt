/*
 * Renders one anniversary search result for a lazy list, picking the entry at the given index.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.dingdang.data.Anniversary

/** 纪念日搜索结果卡片 */
class SearchAnniversaryItem(
    private val items: List<Anniversary>,
    private val keywords: List<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            val r = items[index]
            // Any repeatType other than "yearly" gets the one-time label, and the subtitle joins
            // the date and that label with a dot.
            ResultCard("🎂", r.title, AppColors.cnDate(r.date) + " · " + (if (r.repeatType == "yearly") "每年重复" else "仅一次"), keywords)
        }
    }
}
