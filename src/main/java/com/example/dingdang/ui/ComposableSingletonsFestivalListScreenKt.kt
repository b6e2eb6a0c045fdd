/*
 * Keeps one shared row-scoped lambda that draws a confirmation label in AppColors.themeGreen,
 * skipping the Text when the 0x51-masked change value is 16 and the composer is skipping.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$FestivalListScreenKt` {
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(992809457,
      false) { _: RowScope, composer: Composer, changed: Int ->
    if ((changed and 0x51) != 16 || !composer.skipping) {
      Text(
        text = "知道了",
        color = AppColors.themeGreen,
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>
}
