/*
 * Keeps four composable lambdas for the backup screen, each created once and reused rather than
 * rebuilt on every recomposition. Three take a RowScope receiver for row-shaped content (start
 * export, pick a backup file to import, acknowledge), and the fourth draws a result title in a
 * plain slot. Each body draws one Text.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object BackupScreenSlots {
  internal val StartExportLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "开始导出",
      fontSize = 14.sp,
    )
  }

  internal val PickImportFileLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "选择备份文件导入",
      fontSize = 13.sp,
    )
  }

  internal val AcknowledgeLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "知道了",
    )
  }

  internal val ResultTitle: @Composable () -> Unit = {
    Text(
      text = "操作结果",
    )
  }
}
