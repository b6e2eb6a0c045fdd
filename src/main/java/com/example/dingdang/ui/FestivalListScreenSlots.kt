/*
 * Keeps one shared row-scoped lambda that draws a confirmation label in AppColors.ThemeGreen.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object FestivalListScreenSlots {
  internal val AcknowledgeLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "知道了",
      color = AppColors.ThemeGreen,
    )
  }
}
