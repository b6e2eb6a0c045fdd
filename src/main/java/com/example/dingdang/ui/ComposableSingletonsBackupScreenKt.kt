/*
 * Keeps four composable lambdas for the backup screen, each created once by
 * composableLambdaInstance and reused rather than rebuilt on every recomposition. Three take a
 * RowScope receiver for row-shaped content (start export, pick a backup file to import,
 * acknowledge), and the fourth draws a result title in a plain slot. Each body draws one Text
 * unless its change mask shows unchanged inputs and the composer is skipping.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.sp

object `ComposableSingletons$BackupScreenKt` {
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      954056137, false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "开始导出",
        fontSize = 14.sp,
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1534492018, false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "选择备份文件导入",
        fontSize = 13.sp,
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      488735085, false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "知道了",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-839410362, false)
      { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "操作结果",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>
}
