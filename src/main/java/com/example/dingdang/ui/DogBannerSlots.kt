/*
 * Supplies the shared pieces of a microphone permission prompt: two row-scoped action labels, plus
 * a title and an explanation that the permission was permanently denied and must be turned on in
 * system settings. Each lambda is built once and reused.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object DogBannerSlots {
  internal val OpenSettingsLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "去设置",
    )
  }

  internal val CancelLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "取消",
    )
  }

  internal val MicPermissionTitle: @Composable () -> Unit = {
    Text(
      text = "需要麦克风权限",
    )
  }

  internal val MicPermissionText: @Composable () -> Unit = {
    Text(
      text = "录音功能需要麦克风权限。您已在系统设置中拒绝了权限且勾选了「不再询问」，请前往系统设置中手动开启。",
    )
  }
}
