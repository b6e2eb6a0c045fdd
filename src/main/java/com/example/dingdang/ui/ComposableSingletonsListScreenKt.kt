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

object `ComposableSingletons$ListScreenKt` {
  /**
   * Back-arrow icon tinted AppColors.TextMain; its contentDescription gives accessibility services
   * a spoken label, unlike a decorative icon with null.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.ArrowBack,
      contentDescription = "返回",
      tint = AppColors.TextMain,
    )
  }

  /**
   * Image source label at the default text size; lambda_10 carries the same choice without the
   * space at 11.sp for a more compact spot.
   */
  internal val lambda_2: @Composable () -> Unit = {
    Text(
      text = "🖼️ 图片",
    )
  }

  /**
   * Camera label; lambda_11 is its smaller 11.sp counterpart, so changing one wording does not
   * change the other.
   */
  internal val lambda_3: @Composable () -> Unit = {
    Text(
      text = "📷 拍照",
    )
  }

  /**
   * File label, paired with lambda_12 in the same way; the emoji prefix is part of the string
   * itself, not a separate icon.
   */
  internal val lambda_4: @Composable () -> Unit = {
    Text(
      text = "📄 文件",
    )
  }

  /**
   * lambda_5 to lambda_8 form one set of permission-dialog slots, and lambda_14 to lambda_17
   * repeat the same texts as separate instances, so any edit to the wording must be made in both
   * sets.
   */
  internal val lambda_5: @Composable RowScope.() -> Unit = {
    Text(
      text = "去设置",
    )
  }

  internal val lambda_6: @Composable RowScope.() -> Unit = {
    Text(
      text = "取消",
    )
  }

  internal val lambda_7: @Composable () -> Unit = {
    Text(
      text = "需要麦克风权限",
    )
  }

  /**
   * Permission explanation, identical to lambda_17 but worded differently from the explanation in
   * the DogBanner singletons, so the two screens do not show the same sentence.
   */
  internal val lambda_8: @Composable () -> Unit = {
    Text(
      text = "您已在系统设置中拒绝麦克风权限且勾选「不再询问」，请前往系统设置手动开启。",
    )
  }

  /**
   * Paperclip emoji at 16.sp, larger than the 11.sp source labels that follow; it takes no
   * RowScope, so it fits a plain content slot.
   */
  internal val lambda_9: @Composable () -> Unit = {
    Text(
      text = "📎",
      fontSize = 16.sp,
    )
  }

  internal val lambda_10: @Composable () -> Unit = {
    Text(
      text = "🖼️图片",
      fontSize = 11.sp,
    )
  }

  internal val lambda_11: @Composable () -> Unit = {
    Text(
      text = "📷拍照",
      fontSize = 11.sp,
    )
  }

  internal val lambda_12: @Composable () -> Unit = {
    Text(
      text = "📄文件",
      fontSize = 11.sp,
    )
  }

  /**
   * Remove label in AppColors.FestivalRed at 11.sp; the color is passed to the Text directly, so
   * it does not come from the surrounding content color.
   */
  internal val lambda_13: @Composable RowScope.() -> Unit = {
    Text(
      text = "移除",
      color = AppColors.FestivalRed,
      fontSize = 11.sp,
    )
  }

  internal val lambda_14: @Composable RowScope.() -> Unit = {
    Text(
      text = "去设置",
    )
  }

  internal val lambda_15: @Composable RowScope.() -> Unit = {
    Text(
      text = "取消",
    )
  }

  internal val lambda_16: @Composable () -> Unit = {
    Text(
      text = "需要麦克风权限",
    )
  }

  internal val lambda_17: @Composable () -> Unit = {
    Text(
      text = "您已在系统设置中拒绝麦克风权限且勾选「不再询问」，请前往系统设置手动开启。",
    )
  }

  /**
   * Draws the standard Material 3 bottom-sheet drag handle with its default look; this slot holds
   * no text, only BottomSheetDefaults.DragHandle.
   */
  @OptIn(ExperimentalMaterial3Api::class)
  internal val lambda_18: @Composable () -> Unit = {
    BottomSheetDefaults.DragHandle()
  }

  /**
   * Cancel label in AppColors.GrayText at 14.sp, styled apart from the plain cancel labels in
   * lambda_6 and lambda_15.
   */
  internal val lambda_19: @Composable RowScope.() -> Unit = {
    Text(
      text = "取消",
      color = AppColors.GrayText,
      fontSize = 14.sp,
    )
  }
}
