/*
 * Provides two shared slot lambdas that draw the single characters ‹ and › in AppColors.themeGreen
 * at 26.sp, so the pair always matches in color and size. Each takes only the Composer and change
 * mask and skips its Text when the 0xb-masked value is 2 and the composer is skipping.
 */
package com.example.dingdang.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.sp

object `ComposableSingletons$HomeScreenKt` {
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(-612561136, false)
      { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "‹",
        color = AppColors.themeGreen,
        fontSize = 26.sp,
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(-1309406087, false)
      { composer: Composer, changed: Int ->
    if ((changed and 0xb) != 2 || !composer.skipping) {
      Text(
        text = "›",
        color = AppColors.themeGreen,
        fontSize = 26.sp,
      )
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>
}
