/*
 * Gathers the shared slot contents of the list screen: a back-arrow icon, attachment source labels
 * in two sizes, a paperclip, a remove label, a bottom-sheet drag handle, cancel labels and two
 * copies of the microphone-permission dialog texts and buttons. Every entry is built once by
 * composableLambdaInstance and reused across recompositions. Row-scoped entries test the change
 * mask with 0x51 against 16, the others with 0xb against 2, and in either case call skipToGroupEnd
 * instead of drawing when the inputs are unchanged and the composer is skipping.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.sp

object `ComposableSingletons$ListScreenKt` {
  /**
   * Back-arrow icon tinted AppColors.textMain; its contentDescription gives accessibility services
   * a spoken label, unlike a decorative icon with null.
   */
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(-543318170, false)
      { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "返回",
        tint = AppColors.textMain,
      )
    } else {
      // skipToGroupEnd leaves the icon drawn on the previous pass in place instead of emitting it
      // again.
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  /**
   * Image source label at the default text size; lambda_10 carries the same choice without the
   * space at 11.sp for a more compact spot.
   */
  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(1037852624, false) {
      composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "🖼️ 图片",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  /**
   * Camera label; lambda_11 is its smaller 11.sp counterpart, so changing one wording does not
   * change the other.
   */
  internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(435746887, false) {
      composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "📷 拍照",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  /**
   * File label, paired with lambda_12 in the same way; the emoji prefix is part of the string
   * itself, not a separate icon.
   */
  internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-1666706616, false) {
      composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "📄 文件",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  /**
   * lambda_5 to lambda_8 form one set of permission-dialog slots, and lambda_14 to lambda_17
   * repeat the same texts as separate instances, so any edit to the wording must be made in both
   * sets.
   */
  internal val lambda_5: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-899302461,
      false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "去设置",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_6: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1259781633,
      false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "取消",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(-468457700, false)
      { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "需要麦克风权限",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  /**
   * Permission explanation, identical to lambda_17 but worded differently from the explanation in
   * the DogBanner singletons, so the two screens do not show the same sentence.
   */
  internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(611084347, false)
      { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "您已在系统设置中拒绝麦克风权限且勾选「不再询问」，请前往系统设置手动开启。",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  /**
   * Paperclip emoji at 16.sp, larger than the 11.sp source labels that follow; it takes no
   * RowScope, so it fits a plain content slot.
   */
  internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(-300658364, false) {
      composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "📎",
        fontSize = 16.sp,
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(1364073790, false)
      { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "🖼️图片",
        fontSize = 11.sp,
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(-1268690571,
      false) { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "📷拍照",
        fontSize = 11.sp,
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(1569863670, false)
      { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "📄文件",
        fontSize = 11.sp,
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  /**
   * Remove label in AppColors.festivalRed at 11.sp; the color is passed to the Text directly, so
   * it does not come from the surrounding content color.
   */
  internal val lambda_13: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(573728447,
      false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "移除",
        color = AppColors.festivalRed,
        fontSize = 11.sp,
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_14: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1790803281,
      false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "去设置",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_15: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-2093553649,
      false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "取消",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_16: Function2<Composer, Int, Unit> = composableLambdaInstance(-779209110, false)
      { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "需要麦克风权限",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  internal val lambda_17: Function2<Composer, Int, Unit> = composableLambdaInstance(1573579721, false)
      { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "您已在系统设置中拒绝麦克风权限且勾选「不再询问」，请前往系统设置手动开启。",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  /**
   * Draws the standard Material 3 bottom-sheet drag handle with its default look; this slot holds
   * no text, only BottomSheetDefaults.DragHandle.
   */
  internal val lambda_18: Function2<Composer, Int, Unit> = composableLambdaInstance(-425106590, false)
      { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      BottomSheetDefaults.DragHandle()
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  /**
   * Cancel label in AppColors.grayText at 14.sp, styled apart from the plain cancel labels in
   * lambda_6 and lambda_15.
   */
  internal val lambda_19: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1684568469,
      false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "取消",
        color = AppColors.grayText,
        fontSize = 14.sp,
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>
}
