/*
 * Draws a back button that calls onBack when tapped, and skips recomposition when the caller
 * reports no change and the composer is already skipping.
 */
package com.example.dingdang.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer

internal class BackIconLambda(private val onBack: () -> Unit) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // Nothing to redraw when the inputs are unchanged
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            IconButton(onBack, content = `ComposableSingletons$SearchScreenKt`.`lambda-2`)
        }
    }
}
