/*
 * Draws a back button that calls onBack when tapped.
 */
package com.example.dingdang.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackIconButton(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(onBack, content = SearchScreenSlots.BackIcon)
    }
}
