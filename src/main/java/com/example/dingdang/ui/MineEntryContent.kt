/*
 * Stores the arguments of one MineEntry call and passes them back unchanged on invoke, so the
 * entry can be drawn again from stored values alone.
 */
package com.example.dingdang.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Arguments of one MineEntry call, replayed when that entry recomposes on its own.
internal class MineEntryContent(
    private val icon: String,
    private val iconBackground: Color,
    private val bullet: String,
    private val accent: Color,
    private val soft: Color,
    private val title: String,
    private val count: Int,
    private val lines: List<Pair<String, String>>,
    private val emptyText: String,
    private val onClick: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Arguments are positional, so their order must match MineEntry's parameters.
        MineEntry(icon, iconBackground, bullet, accent, soft, title, count, lines, emptyText, onClick)
    }
}
