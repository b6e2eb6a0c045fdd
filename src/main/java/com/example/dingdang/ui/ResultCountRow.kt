/*
 * Renders the lazy-list row that shows the total number of search matches in bold green 13sp text.
 * The total is fixed when the row is built, so a different count needs a new instance.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ResultCountRow(private val total: Int) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(text = "共找到 $total 条结果", color = AppColors.ThemeGreen, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
