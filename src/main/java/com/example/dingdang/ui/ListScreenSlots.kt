/*
 * Gathers the shared slot contents of the list screen: a back-arrow icon, attachment source labels
 * in two sizes, a paperclip, a remove label, a bottom-sheet drag handle, cancel labels and two
 * copies of the microphone-permission dialog texts and buttons. Every entry is built once and
 * reused across recompositions.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object ListScreenSlots {
  /**
   * Back-arrow icon tinted AppColors.TextMain; its contentDescription gives accessibility services
   * a spoken label, unlike a decorative icon with null.
   */
  internal val BackArrow: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.ArrowBack,
      contentDescription = "返回",
      tint = AppColors.TextMain,
    )
  }

  /**
   * Image source label at the default text size; SmallImageSourceLabel carries the same choice
   * without the space at 11.sp for a more compact spot.
   */
  internal val ImageSourceLabel: @Composable () -> Unit = {
    Text(
      text = "🖼️ 图片",
    )
  }

  /**
   * Camera label; SmallCameraSourceLabel is its smaller 11.sp counterpart, so changing one wording
   * does not change the other.
   */
  internal val CameraSourceLabel: @Composable () -> Unit = {
    Text(
      text = "📷 拍照",
    )
  }

  /**
   * File label, paired with SmallFileSourceLabel in the same way; the emoji prefix is part of the
   * string itself, not a separate icon.
   */
  internal val FileSourceLabel: @Composable () -> Unit = {
    Text(
      text = "📄 文件",
    )
  }

  /**
   * OpenSettingsLabel to MicPermissionText form one set of permission-dialog slots, and
   * OpenSettingsLabelAlt to MicPermissionTextAlt repeat the same texts as separate instances, so
   * any edit to the wording must be made in both sets.
   */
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

  /**
   * Permission explanation, identical to MicPermissionTextAlt but worded differently from the
   * explanation in DogBannerSlots, so the two screens do not show the same sentence.
   */
  internal val MicPermissionText: @Composable () -> Unit = {
    Text(
      text = "您已在系统设置中拒绝麦克风权限且勾选「不再询问」，请前往系统设置手动开启。",
    )
  }

  /**
   * Paperclip emoji at 16.sp, larger than the 11.sp source labels that follow; it takes no
   * RowScope, so it fits a plain content slot.
   */
  internal val PaperclipIcon: @Composable () -> Unit = {
    Text(
      text = "📎",
      fontSize = 16.sp,
    )
  }

  internal val SmallImageSourceLabel: @Composable () -> Unit = {
    Text(
      text = "🖼️图片",
      fontSize = 11.sp,
    )
  }

  internal val SmallCameraSourceLabel: @Composable () -> Unit = {
    Text(
      text = "📷拍照",
      fontSize = 11.sp,
    )
  }

  internal val SmallFileSourceLabel: @Composable () -> Unit = {
    Text(
      text = "📄文件",
      fontSize = 11.sp,
    )
  }

  /**
   * Remove label in AppColors.FestivalRed at 11.sp; the color is passed to the Text directly, so
   * it does not come from the surrounding content color.
   */
  internal val RemoveLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "移除",
      color = AppColors.FestivalRed,
      fontSize = 11.sp,
    )
  }

  internal val OpenSettingsLabelAlt: @Composable RowScope.() -> Unit = {
    Text(
      text = "去设置",
    )
  }

  internal val CancelLabelAlt: @Composable RowScope.() -> Unit = {
    Text(
      text = "取消",
    )
  }

  internal val MicPermissionTitleAlt: @Composable () -> Unit = {
    Text(
      text = "需要麦克风权限",
    )
  }

  internal val MicPermissionTextAlt: @Composable () -> Unit = {
    Text(
      text = "您已在系统设置中拒绝麦克风权限且勾选「不再询问」，请前往系统设置手动开启。",
    )
  }

  /**
   * Draws the standard Material 3 bottom-sheet drag handle with its default look; this slot holds
   * no text, only BottomSheetDefaults.DragHandle.
   */
  @OptIn(ExperimentalMaterial3Api::class)
  internal val SheetDragHandle: @Composable () -> Unit = {
    BottomSheetDefaults.DragHandle()
  }

  /**
   * Cancel label in AppColors.GrayText at 14.sp, styled apart from the plain cancel labels in
   * CancelLabel and CancelLabelAlt.
   */
  internal val SheetCancelLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "取消",
      color = AppColors.GrayText,
      fontSize = 14.sp,
    )
  }
}
