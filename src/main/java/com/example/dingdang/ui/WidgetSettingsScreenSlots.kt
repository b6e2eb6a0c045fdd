/*
 * Holds a single shared row-scoped lambda drawing a cancel label; it is created once and reused.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object WidgetSettingsScreenSlots {
  internal val CancelLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "取消",
    )
  }
}
