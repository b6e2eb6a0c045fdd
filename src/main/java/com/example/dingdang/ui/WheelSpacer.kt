/*
 * Fills one wheel slot with blank space exactly itemH dp tall, so it matches the height of a value
 * row; the index is ignored.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 滚轮占位项，高度与 itemH 相同。 */
internal class WheelSpacer(private val itemH: Float) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
                Spacer(Modifier.height(itemH.dp))
    }
}
