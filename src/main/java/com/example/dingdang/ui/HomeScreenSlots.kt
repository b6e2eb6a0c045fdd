/*
 * Provides two shared slot lambdas that draw the single characters ‹ and › in AppColors.ThemeGreen
 * at 26.sp, so the pair always matches in color and size.
 */
package com.example.dingdang.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object HomeScreenSlots {
  internal val PreviousMonthArrow: @Composable () -> Unit = {
    Text(
      text = "‹",
      color = AppColors.ThemeGreen,
      fontSize = 26.sp,
    )
  }

  internal val NextMonthArrow: @Composable () -> Unit = {
    Text(
      text = "›",
      color = AppColors.ThemeGreen,
      fontSize = 26.sp,
    )
  }
}
