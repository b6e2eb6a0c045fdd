/*
 * Holds a single shared row-scoped lambda drawing a cancel label; it is created once and reused,
 * and it skips its Text when the 0x51-masked change value is 16 and the composer is skipping.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$WidgetSettingsScreenKt` {
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1354472877,
      false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "取消",
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>
}
