/*
 * Emits a blank Spacer of itemH dp for any index, the same height as one wheel row; idx is never
 * read.
 */
package com.example.dingdang.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class WheelSpacerAlt(private val itemH: Float) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
                Spacer(Modifier.height(itemH.dp))
    }
}
