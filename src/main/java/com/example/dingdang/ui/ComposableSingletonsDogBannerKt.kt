/*
 * Supplies the shared pieces of a microphone permission prompt: two row-scoped action labels, plus
 * a title and an explanation that the permission was permanently denied and must be turned on in
 * system settings. Each lambda is built once and reused, and each skips its Text when the change
 * mask and the composer allow it.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$DogBannerKt` {
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1881363616, false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "去设置",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1320968478,
      false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "取消",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(687352569,
      false) { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "需要麦克风权限",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-2006448680, false)
      { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "录音功能需要麦克风权限。您已在系统设置中拒绝了权限且勾选了「不再询问」，请前往系统设置中手动开启。",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>
}
