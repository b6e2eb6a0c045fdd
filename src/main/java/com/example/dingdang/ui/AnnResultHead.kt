/*
 * Renders the heading row for the anniversary group of search results. It passes the group's
 * marker, label, accent color and the matched list's size to ResultGroupHead, and an empty list
 * passes a count of 0.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.dingdang.data.Anniversary

internal class AnnResultHead(private val matchedAnn: List<Anniversary>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ResultGroupHead("◆", "纪念日", matchedAnn.size, AppColors.AnnAccent)
    }
}
